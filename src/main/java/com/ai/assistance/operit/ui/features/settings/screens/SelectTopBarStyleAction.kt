/*
 * Switches the status indicator to the top-bar style by updating the Compose state, persisting the
 * choice and raising the success flag, all synchronously on the caller's thread.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.services.floating.StatusIndicatorStyle

class SelectTopBarStyleAction(
    private val statusIndicatorPrefs: SharedPreferences,
    private val statusIndicatorStyleState: MutableState<StatusIndicatorStyle>,
    private val showSaveSuccessMessageState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        statusIndicatorStyleState.value = StatusIndicatorStyle.TOP_BAR
        // apply() writes in the background; the enum name is stored, so renaming TOP_BAR changes
        // the saved string.
        statusIndicatorPrefs.edit().putString("status_indicator_style", StatusIndicatorStyle.TOP_BAR.name).apply()
        showSaveSuccessMessageState.value = true
    }
}
