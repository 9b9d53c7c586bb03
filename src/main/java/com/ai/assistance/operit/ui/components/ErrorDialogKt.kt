/*
 * Shows an error message in a Material 3 alert dialog whose body is capped in height, scrolls
 * vertically and can be selected. A blank message is first swapped for a localized fallback, and
 * that same resolved text is what the copy button writes to the clipboard, so the shown and copied
 * text match. The confirm button and the dismiss request both call the caller's onDismiss, while
 * the copy button leaves the dialog open.
 */
package com.ai.assistance.operit.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.ai.assistance.operit.R

/**
 * UI component for displaying error messages with a fixed maximum height and a copy to clipboard
 * button.
 */
@Composable
fun ErrorDialog(
        errorMessage: String,
        onDismiss: () -> Unit,
        properties: DialogProperties =
                DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
) {
    // Kept across recompositions and fed to verticalScroll below; together with heightIn(max =
    // 350.dp), a long message scrolls inside the box instead of growing the dialog.
    val scrollState = rememberScrollState()
    // Read here during composition because the copy button's onClick runs outside composition,
    // where CompositionLocals cannot be read.
    val clipboardManager = LocalClipboardManager.current
    // ifBlank treats empty and whitespace-only text alike, so "  " shows the unknown_error string;
    // stringResource is allowed in the lambda because ifBlank is inline and runs during
    // composition.
    val displayErrorMessage = errorMessage.ifBlank { stringResource(R.string.unknown_error) }

    // The dismissButton slot holds the copy action, which does not call onDismiss, so copying
    // keeps the dialog visible.
    AlertDialog(
            onDismissRequest = onDismiss, // Use the provided dismiss lambda
            properties = properties,
            title = {
            },
            text = {
                Box(
                        modifier =
                                Modifier.padding(horizontal = 0.dp, vertical = 8.dp)
                                        .heightIn(max = 350.dp)
                                        .verticalScroll(scrollState),
                        contentAlignment = Alignment.TopStart
                ) {
                    // Lets the user select just part of the message, while the copy button always
                    // copies all of it.
                    SelectionContainer {
                        Text(
                                text = displayErrorMessage,
                                style =
                                        MaterialTheme.typography.bodyMedium.copy(
                                                fontFamily = FontFamily.Monospace
                                        ),
                                color = MaterialTheme.colorScheme.onSurface, // Ensure text color
                                textAlign = TextAlign.Start
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = onDismiss) { } },
            dismissButton = {
                TextButton(
                        onClick = {
                            // Copy to clipboard using Compose's clipboard manager
                            clipboardManager.setText(AnnotatedString(displayErrorMessage))
                        }
                ) {
                }
            },
            shape = RoundedCornerShape(16.dp), // Explicit shape
            containerColor = MaterialTheme.colorScheme.surface, // Explicit container color
            titleContentColor = MaterialTheme.colorScheme.onSurface // Explicit title color
    )
}
