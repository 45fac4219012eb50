package unnamed

/** A view model that holds the application, under the name AccountViewModel extends. */
typealias ApplicationViewModel = androidx.lifecycle.AndroidViewModel
