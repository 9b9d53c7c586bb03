/*
 * Shows an editable text field above a row of two equal-width buttons. The text is owned by the
 * caller, which receives every change through onTextChange and decides what cancel and send do.
 * The field draws its text white whether focused or not, matching the dark gradient of the
 * fullscreen screen where it is shown.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Edits the recognized (or typed) text before it is sent: cancel drops the edit, send sends it. */
@Composable
fun EditPanel(
    text: String,
    onTextChange: (String) -> Unit,
    onCancel: () -> Unit,
    onSend: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            placeholder = `ComposableSingletons$EditPanelKt`.`lambda-1`,
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
            modifier = Modifier.fillMaxWidth().testTag("floating_edit_text")
        )
        // weight(1f) on both buttons splits the row width equally after the 12 dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
            OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f), content = `ComposableSingletons$EditPanelKt`.`lambda-2`)
            // Send stays disabled while the text is empty or only whitespace, so this button never
            // calls onSend with blank text.
            Button(onClick = onSend, enabled = text.isNotBlank(), modifier = Modifier.weight(1f), content = `ComposableSingletons$EditPanelKt`.`lambda-3`)
        }
    }
}
