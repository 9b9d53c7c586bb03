/*
 * Creates a model configuration from the name typed into the add dialog, then selects it, closes
 * and clears the dialog, and finally calls the shared notification helper. All UI state lives in
 * the MutableState holders passed in. Invoke it from a coroutine because configuration creation
 * suspends.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.CoroutineScope

class ModelConfigAddConfigAction(
    private val configManager: ModelConfigManager,
    private val context: Context,
    private val newConfigName: MutableState<String>,
    private val selectedConfigId: MutableState<String>,
    private val showAddConfigDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val confirmMessage: MutableState<String>,
    private val showSaveSuccessMessage: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // The name is read before the field is reset below, and it is passed on without any
        // emptiness check.
        val name = newConfigName.value
        // If createConfig throws, selection, dialog state and the notification all stay untouched.
        val newConfigId = configManager.createConfig(name)
        // The id returned for the new configuration becomes the selected one right away.
        selectedConfigId.value = newConfigId
        showAddConfigDialog.value = false
        newConfigName.value = ""
        showNotification(
            scope = scope,
            confirmMessage = confirmMessage,
            showSaveSuccessMessage = showSaveSuccessMessage,
            message = context.getString(R.string.new_config_created)
        )
    }
}
