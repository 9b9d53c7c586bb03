/*
 * Lays out a heading and three single-line text fields for endpoint URL, API key and model name.
 * Each field is bound two-way to a caller-owned string state. A field shows its state's current
 * value. On every edit it passes the new text to an updater that writes it straight back, so the
 * caller's state sees every keystroke.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
internal fun SttSettingsFieldsContent(
    sttEndpointUrlInput: MutableState<String>,
    sttApiKeyInput: MutableState<String>,
    sttModelNameInput: MutableState<String>
) {
    // Top padding separates this block from content above it. The 12 dp spacers keep equal gaps
    // between the heading and each field.
    Column(modifier = Modifier.padding(top = 16.dp)) {
        Text(
            text = stringResource(id = R.string.speech_services_openai_stt_config),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.height(12.dp))

        // The updater is remembered with the state object as its key. The same instance is reused
        // while that state is passed, and a new one is built if the caller passes a different
        // state.
        OutlinedTextField(
            value = sttEndpointUrlInput.value,
            onValueChange = remember(sttEndpointUrlInput) { SttEndpointUrlUpdater(sttEndpointUrlInput) },
            label = { Text(stringResource(id = R.string.speech_services_endpoint_url)) },
            placeholder = {
                Text(
                    stringResource(id = R.string.speech_services_openai_stt_endpoint_placeholder)
                )
            },
            supportingText = {
                Text(stringResource(id = R.string.speech_services_openai_stt_endpoint_hint))
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(12.dp))

        // Input is stored unchanged, with no trimming or checks. A key typed with spaces reaches
        // the state exactly as typed.
        OutlinedTextField(
            value = sttApiKeyInput.value,
            onValueChange = remember(sttApiKeyInput) { SttApiKeyUpdater(sttApiKeyInput) },
            label = { Text(stringResource(id = R.string.speech_services_api_key)) },
            placeholder = {
                Text(stringResource(id = R.string.speech_services_openai_stt_api_key_placeholder))
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(12.dp))

        // Uses the same keyed remember pattern as the URL field, so the model name is written back
        // on each edit.
        OutlinedTextField(
            value = sttModelNameInput.value,
            onValueChange = remember(sttModelNameInput) { SttModelNameUpdater(sttModelNameInput) },
            label = { Text(stringResource(id = R.string.speech_services_model_name)) },
            placeholder = {
                Text(stringResource(id = R.string.speech_services_openai_stt_model_placeholder))
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
