package unnamed

/** Posted on the event bus with the bottom padding the rates lists keep free. */
class ListPaddingEvent(val padding: Int)
