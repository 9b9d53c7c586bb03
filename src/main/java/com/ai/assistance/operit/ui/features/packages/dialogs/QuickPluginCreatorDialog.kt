/*
 * Draws the quick plugin creator dialog without holding any state of its own: the caller owns the
 * requirement text, the running flag and the setup result, and receives every edit and button
 * press as a callback. While running is true, the text field and the confirm button are both
 * disabled, and dismiss stays available. The result line appears only after a setup result exists.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.data.model.ToolResult

/**
 * The quick plugin creator: the user describes the plugin they want; confirming hands the
 * requirement to the AI, which writes the plugin, and the last setup result shows below.
 */
@Composable
fun QuickPluginCreatorDialog(
    requirement: String,
    onRequirementChange: (String) -> Unit,
    running: Boolean,
    setupResult: ToolResult?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = `ComposableSingletons$QuickPluginCreatorDialogKt`.`lambda$-627856004`,
        text = {
            Column {
                // Three lines minimum keep room for a longer description; edits go straight to the
                // caller, which must pass the new text back in as requirement.
                OutlinedTextField(
                    value = requirement,
                    onValueChange = onRequirementChange,
                    label = `ComposableSingletons$QuickPluginCreatorDialogKt`.`lambda$-334291175`,
                    enabled = !running,
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth()
                )
                // Shows the error text whenever it is present, otherwise the result text; the
                // colour depends only on success, so a successful result that carries an error
                // still shows that error in the neutral colour.
                setupResult?.let {
                    Text(
                        it.error ?: it.result.toString(),
                        style = MaterialTheme.typography.bodySmall,
                        color = if (it.success) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !running, content = `ComposableSingletons$QuickPluginCreatorDialogKt`.`lambda$1269257973`)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = `ComposableSingletons$QuickPluginCreatorDialogKt`.`lambda$-44571913`)
        }
    )
}
