/*
 * Turns a Boolean toggle callback into a keep-screen-on save that then raises the shared success
 * flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ApiSaveHandler9(
    val scope: CoroutineScope,
    val apiPreferences: ApiPreferences,
    val showSaveSuccessMessage: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    public override fun invoke(it: Boolean) {
        scope.launch {
            apiPreferences.saveKeepScreenOn(it)
            // Set only after the save returns normally, so a save that throws leaves the flag
            // untouched.
            showSaveSuccessMessage.value = true
        }
    }
}
