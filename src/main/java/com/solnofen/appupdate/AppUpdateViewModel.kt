package com.solnofen.appupdate

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.MandatoryUpdate
import unnamed.UpdateInfo
import unnamed.UpdateUseCase

internal class AppUpdateViewModel(
    private val mandatoryUpdateUseCase: UpdateUseCase<MandatoryUpdate>,
    private val optionalUpdateUseCase: UpdateUseCase<UpdateInfo>
) : ViewModel() {

    fun update(activity: Activity, continuation: () -> Unit) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                when {
                    /* Mandatory update should be shown */
                    mandatoryUpdateUseCase.shouldShowUpdate(activity) ->
                        withContext(Dispatchers.Main) {
                            mandatoryUpdateUseCase.update(activity, continuation)
                        }
                    /* Optional update should be shown */
                    optionalUpdateUseCase.shouldShowUpdate(activity) -> {
                        mandatoryUpdateUseCase.clear() // if there was a mandatory update before, clear it
                        optionalUpdateUseCase.update(activity, continuation)
                    }
                    /* Nothing to show */
                    else -> {
                        mandatoryUpdateUseCase.clear() // if there was a mandatory update before, clear it
                        optionalUpdateUseCase.clear() // if there was a optional update before, clear it
                        continuation.invoke()
                    }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        optionalUpdateUseCase.clear()
    }
}
