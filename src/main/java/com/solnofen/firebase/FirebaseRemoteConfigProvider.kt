/*
 * Initializes Firebase for the given application and serves Remote Config string values by key.
 * The constructor sets a one-hour minimum fetch interval and registers defaults from the given
 * resource. getString then reads from the shared default Remote Config instance.
 */
package com.solnofen.firebase

import android.annotation.SuppressLint
import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import unnamed.RemoteConfigProvider

@SuppressLint("StaticFieldLeak")
class FirebaseRemoteConfigProvider (application: Application, defaultAppConfig: Int): RemoteConfigProvider {

  companion object {
    /**
     * 60 * 60 = 3600, passed as seconds, so fetches within an hour of the last one reuse cached
     * values.
     */
    private const val minimumFetchMinutes = 60 * 60L //h
  }

  /**
   * The getter looks up the shared default instance on each access.
   */
  val remoteConfig: FirebaseRemoteConfig
    get() { return Firebase.remoteConfig }

  init {
    FirebaseApp.initializeApp(application)

    val remoteConfigSettings = remoteConfigSettings {
      minimumFetchIntervalInSeconds = minimumFetchMinutes
    }

    Firebase.remoteConfig.apply {
      setConfigSettingsAsync(remoteConfigSettings)
      setDefaultsAsync(defaultAppConfig)
    }
  }

  override fun getString(key : String): String {
      return remoteConfig.getString(key)
  }
}
