/*
 * Shows a centered warning above a one-line field where the user must type a confirmation word.
 * The caller owns both states: each edit writes the text into confirmText and sets isError, so the
 * caller can read them to decide whether to go on. isError changes only when the user edits the
 * field, so it keeps the caller's starting value until then.
 */
package com.ai.assistance.operit.ui.features.demo.wizards

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign

/** Warning message with a confirmation text field */
@Composable
fun WarningFieldContent(
        warningMessage: String,
        confirmText: MutableState<String>,
        isError: MutableState<Boolean>,
        warningInputError: String
) {

    Column(
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Warning message
        Text(
                text = warningMessage,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(16.dp))

        // The remembered lambda has no keys, so it keeps writing to the state objects from the
        // first composition; pass the same MutableState instances every time.
        OutlinedTextField(
                value = confirmText.value,
                onValueChange = remember {
                    { newValue: String ->
                        confirmText.value = newValue
                        // The check is exact and case-sensitive, so "confirm", "CONFIRM " and
                        // empty text all count as errors.
                        isError.value = newValue != "CONFIRM"
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("CONFIRM") },
                isError = isError.value,
                singleLine = true,
                supportingText =
                        if (isError.value) {
                            { Text(warningInputError) }
                        } else {
                            // With no supporting text, the error message is hidden as soon as the
                            // input matches.
                            null
                        }
        )
    }
}
