/*
 * Renders the context-length settings block: an info banner, two decimal text fields for context
 * length and maximum context length (both shown with a K suffix), and an error line. The caller
 * owns all three MutableState values. This composable only writes raw text into them and clears
 * the shared error whenever either field changes. Any parsing or validation that sets contextError
 * must therefore happen elsewhere, and the error disappears as soon as the user edits again.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.features.settings.sections.SettingsInfoBanner
import com.ai.assistance.operit.ui.features.settings.sections.SettingsTextField

/**
 * Declared as an extension on AnimatedVisibilityScope, so it can only be called where that scope
 * is the receiver, such as inside AnimatedVisibility content.
 */
@Composable
fun AnimatedVisibilityScope.ContextLengthSettingsContent(
        contextLengthInput: MutableState<String>,
        maxContextLengthInput: MutableState<String>,
        contextError: MutableState<String?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SettingsInfoBanner(
                text = stringResource(R.string.settings_context_card_content)
        )
        SettingsTextField(
                label = stringResource(R.string.settings_context_length),
                subtitle = stringResource(R.string.settings_context_length_subtitle),
                value = contextLengthInput.value,
                onValueChange = {
                    contextLengthInput.value =
                            it
                    contextError.value = null
                },
                suffix = "K",
                keyboardOptions =
                        KeyboardOptions(
                                keyboardType = KeyboardType.Decimal,
                                imeAction = ImeAction.Next
                        )
        )
        SettingsTextField(
                label = stringResource(R.string.settings_max_context_length),
                subtitle = stringResource(R.string.settings_max_context_length_subtitle),
                value = maxContextLengthInput.value,
                onValueChange = {
                    maxContextLengthInput.value =
                            it
                    contextError.value = null
                },
                suffix = "K",
                keyboardOptions =
                        KeyboardOptions(
                                keyboardType = KeyboardType.Decimal,
                                imeAction = ImeAction.Done
                        )
        )
        // The error row exists only while contextError is non-null; after any edit it is null, so
        // neither the row nor its 12.dp gap appears.
        contextError.value?.let { errorMessage ->
            Text(
                    text = errorMessage,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
