package unnamed

/** Posted on the event bus with the rates search field's text (upper-cased). */
class SearchQueryEvent(val query: String?)
