/*
 * Shows an error message in a Material 3 alert dialog, replacing a blank message with a localized
 * unknown-error string. The text sits in a selectable monospace area that scrolls once it passes a
 * height cap. An OK button calls the caller's dismiss callback, and a Copy button puts the same
 * message on the clipboard without closing the dialog. Whether back press or an outside tap
 * dismisses it follows the given DialogProperties, which allow both by default.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.ai.assistance.operit.R

/**
 * onDismiss serves both the OK button and onDismissRequest; the caller owns the visibility state
 * and must stop composing the dialog for it to disappear.
 */
@Composable
fun ErrorDialog(
    errorMessage: String,
    onDismiss: () -> Unit,
    properties: DialogProperties =
            DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
) {
    // Scroll state for long error messages
    val scrollState = rememberScrollState()

    // Handle clipboard operations
    val clipboardManager = LocalClipboardManager.current

    // isBlank covers empty and whitespace-only input, so "  " shows unknown_error; the body and
    // the Copy button both use this resolved value, so copied text matches what is shown.
    val message =
            if (errorMessage.isBlank()) stringResource(R.string.unknown_error) else errorMessage
    
    // Theme colors for the dialog container and title
    val surfaceColor = MaterialTheme.colorScheme.surface
    // Only the title uses this value; the body text sets onSurface on its own.
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface

    // Copy sits in the dismissButton slot, but its onClick never calls onDismiss, so the dialog
    // stays open after copying.
    AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) } },
            dismissButton = {
                TextButton(
                    onClick = {
                        clipboardManager.setText(AnnotatedString(message))
                    }
                ) { Text(stringResource(R.string.copy)) }
            },
            title = { 
                Text(
                    text = stringResource(R.string.error_occurred),
                    style = MaterialTheme.typography.titleMedium
                ) 
            },
            // Content with error message in scrollable area with monospace font
            text = {
                Box(
                    modifier =
                            Modifier
                                    .padding(horizontal = 0.dp, vertical = 8.dp)
                                    .heightIn(max = 350.dp)
                                    .verticalScroll(scrollState),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Lets the user select part of the message, while Copy always takes the whole
                    // text.
                    SelectionContainer {
                        // Text taller than 350dp scrolls through scrollState, which
                        // rememberScrollState keeps across recompositions.
                        Text(
                            text = message,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontFamily = FontFamily.Monospace
                            ),
                            textAlign = TextAlign.Start,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = surfaceColor,
            titleContentColor = onSurfaceColor,
            properties = properties
    )
}
