package unnamed

/** An activity whose fields the component injects. */
interface Injectable
