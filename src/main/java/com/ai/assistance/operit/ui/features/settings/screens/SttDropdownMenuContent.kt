/*
 * Renders a read-only field and a menu for picking the speech-to-text service type inside an
 * exposed dropdown box. The field's label comes from the shared type state. Each of the three menu
 * items writes its type into that state and then clears the shared expanded flag. This code only
 * reads the flag to show the menu and never sets it to true.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.speech.SpeechServiceFactory

@Composable
internal fun ExposedDropdownMenuBoxScope.SttDropdownMenuContent(
    sttServiceTypeInput: MutableState<SpeechServiceFactory.SpeechServiceType>,
    sttDropdownExpanded: MutableState<Boolean>
) {
    // With readOnly and an empty change handler, nothing can be typed here, so the value changes
    // only through a menu item.
    OutlinedTextField(
        value =
            when (sttServiceTypeInput.value) {
                // This when is exhaustive over the enum, so adding a service type will not compile
                // until a label branch is added here. A matching menu item below is needed too.
                SpeechServiceFactory.SpeechServiceType.SHERPA_NCNN ->
                    stringResource(R.string.speech_services_stt_type_sherpa)
                SpeechServiceFactory.SpeechServiceType.OPENAI_STT ->
                    stringResource(R.string.speech_services_stt_type_openai)
                SpeechServiceFactory.SpeechServiceType.DEEPGRAM_STT ->
                    stringResource(R.string.speech_services_stt_type_deepgram)
            },
        onValueChange = {},
        readOnly = true,
        label = { Text(stringResource(R.string.speech_services_stt_service_type)) },
        trailingIcon = {
            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        },
        modifier = Modifier
            .menuAnchor()
            .fillMaxWidth()
    )
    // Dismissing only closes the menu and leaves the selected type unchanged. The remembered
    // lambda is reused across recompositions.
    ExposedDropdownMenu(
        expanded = sttDropdownExpanded.value,
        onDismissRequest = remember { { sttDropdownExpanded.value = false } }
    ) {
        // One click sets the type and closes the menu. Picking this item makes the field show the
        // sherpa label on the next recomposition.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.speech_services_stt_type_sherpa)) },
            onClick = {
                sttServiceTypeInput.value = SpeechServiceFactory.SpeechServiceType.SHERPA_NCNN
                sttDropdownExpanded.value = false
            }
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.speech_services_stt_type_openai)) },
            onClick = {
                sttServiceTypeInput.value = SpeechServiceFactory.SpeechServiceType.OPENAI_STT
                sttDropdownExpanded.value = false
            }
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.speech_services_stt_type_deepgram)) },
            onClick = {
                sttServiceTypeInput.value = SpeechServiceFactory.SpeechServiceType.DEEPGRAM_STT
                sttDropdownExpanded.value = false
            }
        )
    }
}
