/*
 * Keeps the signed-in user. It fetches the user from the gateway and caches it as JSON in a
 * per-user preferences store, with its id held apart in the application preferences. The per-user
 * store is resolved again on every access, so save, read and clear each act on whatever store the
 * resolver returns at that moment.
 */
package com.solnofen.data.repository

import android.content.SharedPreferences
import androidx.core.content.edit
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.solnofen.fxtrade.core.model.User
import unnamed.GatewayDataSource
import unnamed.Logger
import unnamed.UserPreferencesResolver
import unnamed.UserRepository
import unnamed.setPreference
import unnamed.toUser

class UserRepositoryImpl(
    private val gatewayDataSource: GatewayDataSource,
    private val applicationSharedPreferences: SharedPreferences,
    private val userSharedPreferencesResolver: UserPreferencesResolver,
    private val objectMapper: ObjectMapper
) : UserRepository {

    override suspend fun getUser(): User? {
        return gatewayDataSource.getUser().toUser()
    }

    override fun saveUser(user: User) {
        Logger.debug("Save user in preferences: $user")

        // Save id in the application preferences
        applicationSharedPreferences.edit(commit = true) {
            putString(
                ONE_ID_KEY, user.id
            )
        }

        // Save user json data in the user preferences
        val serializedObject = objectMapper.writeValueAsString(user)
        userPreferences.edit(commit = true) {
            putString(
                USER_DATA_KEY,
                serializedObject
            )
        }
    }

    override fun getCachedUser(): User? {
        // A missing key yields the empty default, which is then treated as no cached user.
        val json = userPreferences.getString(USER_DATA_KEY, "") as String
        Logger.debug("Get object from preferences with key: $USER_DATA_KEY, json: $json")

        return if (json.isNotEmpty()) {
            try {
                // Malformed or incompatible JSON is logged and turns into null instead of an
                // exception reaching the caller.
                return objectMapper.readValue(json, object : TypeReference<User?>() {})
            } catch (exception: Exception) {
                Logger.error(exception, "Error parsing data from preferences")
                null
            }
        } else null
    }

    override fun clear() {
        Logger.debug("Clear user from preferences")
        applicationSharedPreferences.setPreference(ONE_ID_KEY, null)
        // Without commit = true this edit is applied asynchronously, unlike the writes in
        // saveUser.
        userPreferences.edit {
            remove(USER_DATA_KEY)
        }
    }

    /**
     * This is not cached in a field, so a change in what the resolver returns takes effect on the
     * next call.
     */
    val userPreferences: SharedPreferences
        get() = userSharedPreferencesResolver.resolve()

    companion object {
        private const val ONE_ID_KEY = "ONE_ID_KEY"
        private const val USER_DATA_KEY = "USER_DATA_KEY"
    }
}
