package unnamed

/** Auth0's result callback, under the name the web sign-in callback uses. */
typealias ProviderCallback<T, U> = com.auth0.android.callback.Callback<T, U>
