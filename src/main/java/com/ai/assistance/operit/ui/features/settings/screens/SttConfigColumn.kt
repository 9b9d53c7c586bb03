/*
 * Renders the speech-to-text settings block: a heading followed by three single-line fields for
 * endpoint URL, API key and model name. Each field shows the current value of a MutableState
 * passed in by the caller and writes every keystroke straight back into it, so the caller owns the
 * values and decides when to validate or save them. Being an extension on AnimatedVisibilityScope,
 * it can only be called from inside an AnimatedVisibility content block.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.animation.AnimatedVisibilityScope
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

// Content shown inside the AnimatedVisibility for the speech-to-text service settings.
@Composable
internal fun AnimatedVisibilityScope.SttConfigColumn(
    sttEndpointUrlInput: MutableState<String>,
    sttApiKeyInput: MutableState<String>,
    sttModelNameInput: MutableState<String>,
) {
    // The top padding separates this block from the content above it once the section animates in.
    Column(modifier = Modifier.padding(top = 16.dp)) {
        Text(
            stringResource(R.string.speech_services_deepgram_stt_config),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium
        )

        // The same 12dp gap is repeated between every element to keep the spacing even.
        Spacer(modifier = Modifier.height(12.dp))

        // The placeholder URL appears only while the field is empty and is never copied into the
        // state, so a blank field leaves an empty string for the caller.
        OutlinedTextField(
            value = sttEndpointUrlInput.value,
            onValueChange = { sttEndpointUrlInput.value = it },
            label = { Text(stringResource(R.string.custom_transcription_endpoint_url_label)) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("http://localhost:8000/v1/audio/transcriptions") },
            supportingText = { Text(stringResource(R.string.custom_transcription_endpoint_url_hint)) },
            singleLine = true
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = sttApiKeyInput.value,
            onValueChange = { sttApiKeyInput.value = it },
            label = { Text(stringResource(R.string.custom_transcription_api_key_label)) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.api_key_placeholder)) },
            singleLine = true
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The "base" placeholder is just a visual hint; an untouched field still yields an empty
        // model name.
        OutlinedTextField(
            value = sttModelNameInput.value,
            onValueChange = { sttModelNameInput.value = it },
            label = { Text(stringResource(R.string.custom_transcription_model_name_label)) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("base") },
            singleLine = true
        )
    }
}
