/*
 * Shows an API-key setup card whose typed key lives only in this composable's local state. The
 * save button checks the key's format with ApiKeyFormatValidator and either passes the trimmed key
 * to onSaveApiKey or turns on an error flag, which any later edit turns off again. The custom and
 * later buttons pass their clicks straight to their callbacks and never look at the field.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ApiKeyFormatValidator

/**
 * The API-key setup prompt shown over the chat when its model config has no usable key: a key
 * field (checked for format before saving), "custom" to open the full model config settings,
 * and "later" to close it.
 */
@Composable
fun ConfigurationScreen(
    onSaveApiKey: (String) -> Unit,
    onCustomConfig: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Held by remember, so the field starts empty whenever this card enters composition again.
    var apiKey by remember { mutableStateOf("") }
    // Only a failed save press sets this, and every keystroke in the field clears it. The error
    // text and outline therefore last until the user types again.
    var showInvalid by remember { mutableStateOf(false) }
    Surface(
        modifier = modifier.fillMaxWidth().padding(16.dp),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 6.dp,
        shadowElevation = 6.dp
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.config_api_key_setup_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.config_api_key_setup_desc), style = MaterialTheme.typography.bodyMedium)
            // supportingText is null unless showInvalid is set, so no error line is drawn before a
            // failed save.
            OutlinedTextField(
                value = apiKey,
                onValueChange = { apiKey = it; showInvalid = false },
                label = ComposableSingletonsConfigurationScreen.`lambda-2`,
                placeholder = ComposableSingletonsConfigurationScreen.`lambda-3`,
                leadingIcon = ComposableSingletonsConfigurationScreen.`lambda-4`,
                supportingText = if (showInvalid) ComposableSingletonsConfigurationScreen.`lambda-1` else null,
                isError = showInvalid,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("config_api_key_field")
            )
            // The buttons read from left to right as custom, later and save. Only save looks at
            // the field's content.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                OutlinedButton(onClick = onCustomConfig, content = ComposableSingletonsConfigurationScreen.`lambda-5`)
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.config_api_key_later)) }
                // The validator sees the key exactly as typed, and only the value handed to
                // onSaveApiKey is trimmed. So leading or trailing spaces reach the format check
                // unchanged.
                Button(onClick = {
                    if (ApiKeyFormatValidator.isValidFormat(apiKey)) onSaveApiKey(apiKey.trim()) else showInvalid = true
                }) { Text(stringResource(R.string.config_api_key_save)) }
            }
        }
    }
}
