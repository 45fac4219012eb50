package unnamed

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Creates a [ViewModel] of the given [KClass] for the given owner.
 */
fun <VM: ViewModel> createViewModel(
    viewModelStoreOwner: ViewModelStoreOwner? = null,
    viewModelClass: KClass<VM>,
    key: String? = null,
    factory: ViewModelProvider.Factory? = null,
    extras: CreationExtras = CreationExtras.Empty
): VM = ViewModelCreator.create(viewModelStoreOwner, viewModelClass, key, factory, extras)

/**
 * Creates a [ViewModel] of the given [Class] from a composable.
 */
@Composable
fun createViewModel(
    viewModelClass: Class<ViewModel>,
    viewModelStoreOwner: ViewModelStoreOwner? = LocalViewModelStoreOwner.current,
    key: String? = null,
    factory: ViewModelProvider.Factory? = null
) = ComposeViewModelCreator.createFromClass<ViewModel>(viewModelClass, viewModelStoreOwner, key, factory)

/**
 * Creates a [ViewModel] of the given [Class] from a composable, using the given extras.
 */
@Composable
fun <VM: ViewModel> createViewModel(
    viewModelClass: Class<VM>,
    viewModelStoreOwner: ViewModelStoreOwner? = LocalViewModelStoreOwner.current,
    key: String? = null,
    factory: ViewModelProvider.Factory? = null,
    extras: CreationExtras = when (viewModelStoreOwner) {
        is HasDefaultViewModelProviderFactory -> viewModelStoreOwner.defaultViewModelCreationExtras
        else -> CreationExtras.Empty
    }
): VM = ComposeViewModelCreator.createWithClass(viewModelClass, viewModelStoreOwner, key, factory, extras)
