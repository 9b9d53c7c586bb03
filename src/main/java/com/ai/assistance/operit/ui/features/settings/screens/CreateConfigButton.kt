/*
 * Renders the confirm action of the add-configuration dialog. When clicked with a non-blank name,
 * it launches a coroutine in the caller's scope. That coroutine creates the configuration through
 * ModelConfigManager, selects the returned id, closes the dialog and clears the name. It then
 * passes a localized confirmation text to showNotification along with the message and visibility
 * states.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import kotlinx.coroutines.launch

@Composable
fun CreateConfigButton(
        scope: kotlinx.coroutines.CoroutineScope,
        newConfigName: androidx.compose.runtime.MutableState<String>,
        configManager: ModelConfigManager,
        context: android.content.Context,
        selectedConfigId: androidx.compose.runtime.MutableState<String>,
        showAddConfigDialog: androidx.compose.runtime.MutableState<Boolean>,
        confirmMessage: androidx.compose.runtime.MutableState<String>,
        showSaveSuccessMessage: androidx.compose.runtime.MutableState<Boolean>
) {
        // An empty or whitespace-only name makes the click do nothing and leaves the dialog open.
        // Any other name goes to createConfig as typed, untrimmed.
        Button(
                onClick = {
                        if (newConfigName.value.isNotBlank()) {
                                scope.launch {
                                        val newId = configManager.createConfig(newConfigName.value)
                                        selectedConfigId.value = newId
                                        showAddConfigDialog.value = false
                                        // The name is cleared only after createConfig has read it,
                                        // so the new configuration keeps the typed name.
                                        newConfigName.value = ""

                                        val createMessage =
                                                context.getString(R.string.new_config_created)
                                        showNotification(
                                                scope,
                                                confirmMessage,
                                                showSaveSuccessMessage,
                                                createMessage
                                        )
                                }
                        }
                },
                shape = RoundedCornerShape(8.dp)
        ) { Text(stringResource(R.string.create_button)) }
}
