/*
 * Composable that emits one menu item per triggerTypes entry, in the map's iteration order, each
 * showing its label.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NodeDialogTriggerTypeMenuLambda(
    private val triggerTypes: Map<String, String>,
    private val triggerType: MutableState<String>,
    private val triggerTypeExpanded: MutableState<Boolean>,
    private val triggerConfig: MutableState<String>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Clicking an item stores its key and closes the menu. For "system_event" it also
        // overwrites the trigger configuration with a preset notification-listener JSON; any other
        // type leaves the existing configuration unchanged.
        triggerTypes.forEach { (value, label) ->
            DropdownMenuItem(
                text = {
                    Text(label)
                },
                onClick = {
                    triggerType.value = value
                    triggerTypeExpanded.value = false
                    if (value == "system_event") {
                        triggerConfig.value = """{"type":"notification_listener"}"""
                    }
                }
            )
        }
    }
}
