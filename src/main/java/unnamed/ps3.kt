package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * An observable holder for one ticket field, as handed out by the *Provider objects.
 */
class ps3<T> : MutableLiveData<T>()
