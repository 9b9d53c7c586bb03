/*
 * Places three buttons inside the caller's FlowRow, which decides their spacing and wrapping.
 * Clicks go straight to the caller's edit, delete and dismiss callbacks; the buttons keep no state
 * and do nothing else.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

// Action row of the memory info dialog: edit, delete (error colored) and dismiss.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.MemoryInfoDialogButtons(
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit
) {
    // Call order sets the visual order: edit, then delete, then the outlined dismiss button.
    Button(
        onClick = onEdit,
        content = { Text(stringResource(R.string.memory_edit)) }
    )

    // Only containerColor is replaced with the theme's error color; every other button color keeps
    // its buttonColors default.
    Button(
        onClick = onDelete,
        colors =
            androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error
            ),
        content = { Text(stringResource(R.string.memory_delete)) }
    )

    OutlinedButton(
        onClick = onDismiss,
        content = { Text(stringResource(R.string.ok)) }
    )
}
