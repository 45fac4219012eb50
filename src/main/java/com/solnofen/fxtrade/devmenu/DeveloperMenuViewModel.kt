/*
 * Backs a developer menu showing the user id, the raw access token, the auth environment and chart
 * bundle versions. The state starts with placeholders, and a coroutine fills in the versions as
 * the chart repository emits. Changing the environment saves it to shared preferences, logs out,
 * shows a toast, then finishes the app's tasks and kills the process so the next start uses the
 * new value.
 */
package com.solnofen.fxtrade.devmenu

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.Toast
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.auth.TokenManager
import com.solnofen.fxtrade.charts.ChartBundleVersionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class DeveloperMenuViewModel(
    private val context: Context,
    private val sharedPreferences: SharedPreferences,
    userViewModel: UserViewModel,
    tokenManager: TokenManager,
    private val chartBundleVersionRepository: ChartBundleVersionRepository,
) : ViewModel() {
    /**
     * Read fresh from preferences on every access, falling back to "PRODUCTION" when the key is
     * absent.
     */
    val environment: String
        get() = sharedPreferences.getString("auth0Endpoint", "PRODUCTION")!!

    /**
     * Built once at construction; oneID is empty when there is no user.
     */
    private val mutableState = MutableStateFlow<ViewState>(
        ViewState.InitialDataLoaded(
            oneID = userViewModel.getUser()?.id ?: "",
            accessToken = tokenManager.accessToken.raw,
            environment = environment,
            tradingviewVersion = "Loading...",
            assetsVersion = "Loading..."
        )
    )

    val state: StateFlow<ViewState> = mutableState.asStateFlow()

    init {
        viewModelScope.launch {
            chartBundleVersionRepository.state.collect { chartRepo ->
                val current = mutableState.value as? ViewState.InitialDataLoaded ?: return@collect

                mutableState.value = current
                    .copy(
                        assetsVersion = chartRepo.assetsVersion ?: "N/A",
                        tradingviewVersion = chartRepo.tradingviewVersion ?: "N/A"
                    )
            }
        }
    }

    fun setEnvironment(newEnvironment: String) {
        // Picking the current environment does nothing, so no logout or restart happens.
        if (newEnvironment == environment) return
        sharedPreferences.edit { putString("auth0Endpoint", newEnvironment) }
        // The first edit is applied asynchronously; this empty synchronous commit waits for the
        // write to reach disk before the process is killed.
        sharedPreferences.edit(commit = true) {}
        restartApplication(context)
    }

    fun restartApplication(context: Context) {
        MainApplication.instance.logout()
        Toast.makeText(
            context,
            "Please restart the application to apply the changes",
            Toast.LENGTH_LONG
        ).show()
        // The 500 ms delay gives the toast time to appear before the process dies.
        Handler(Looper.getMainLooper()).postDelayed({ restartProcess(context) }, 500)
    }

    private fun restartProcess(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.appTasks.forEach { appTask ->
            appTask.finishAndRemoveTask()
        }

        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
