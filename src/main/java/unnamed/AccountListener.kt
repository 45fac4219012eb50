/*
 * Callback interface notified with an updated AccountItem, which may be null.
 */
package unnamed

interface AccountListener {
    fun onAccountUpdated(account: AccountItem?)
}
