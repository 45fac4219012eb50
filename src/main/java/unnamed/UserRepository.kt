package unnamed

import com.solnofen.fxtrade.core.model.User

/**
 * The signed-in user: fetched from the gateway, cached in preferences.
 */
interface UserRepository {
    suspend fun getUser(): User?
    fun saveUser(user: User)
    fun getCachedUser(): User?
    fun clear()
}
