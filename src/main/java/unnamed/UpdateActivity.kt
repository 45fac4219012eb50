package unnamed

/**
 * An activity that may show the optional update prompt.
 */
interface UpdateActivity
