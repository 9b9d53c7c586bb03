/*
 * Shared building blocks for settings sections, with colours and text styles taken from the
 * current Material theme and the banner and input both spanning the full width. The banner draws
 * its text on the secondary container colour. The text field holds no state of its own: it shows
 * whatever value the caller passes and reports each edit through onValueChange, so the caller must
 * store the new text and pass it back or the field will not change.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** An explanatory note above a group of settings. */
@Composable
fun SettingsInfoBanner(text: String) {
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, shape = MaterialTheme.shapes.small, modifier = Modifier.fillMaxWidth()) {
        Text(text, Modifier.padding(10.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSecondaryContainer)
    }
}

/** A labelled single-line setting field with a subtitle and a unit suffix. */
@Composable
fun SettingsTextField(
    label: String,
    subtitle: String,
    value: String,
    onValueChange: (String) -> Unit,
    suffix: String = "",
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default
) {
    Column {
        // The suffix slot draws nothing when suffix is empty, which is the default, and
        // keyboardOptions passes straight through, so a caller can ask for a number keyboard.
        OutlinedTextField(
            value = value, onValueChange = onValueChange, label = { Text(label) }, singleLine = true,
            suffix = { if (suffix.isNotEmpty()) Text(suffix) }, keyboardOptions = keyboardOptions,
            modifier = Modifier.fillMaxWidth()
        )
        // The subtitle sits below the input in the variant text colour.
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
