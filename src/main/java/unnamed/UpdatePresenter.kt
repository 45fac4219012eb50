package unnamed

/** The optional update presenter under the name its use case uses. */
typealias UpdatePresenter = OptionalUpdatePresenter
