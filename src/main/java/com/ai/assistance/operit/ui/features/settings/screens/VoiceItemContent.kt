/*
 * Renders one VoiceService.Voice as a dropdown row. invoke is an operator, so an instance can be
 * called like a function with a scope and an index. It looks up the voice, builds its label and
 * shows a DropdownMenuItem. A click stores the voice id and sets the voices dialog flag to false.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ai.assistance.operit.api.voice.VoiceService

internal class VoiceItemContent(
    private val items: List<VoiceService.Voice>,
    private val ttsVoiceIdInputState: MutableState<String>,
    private val openAiRealtimeShowVoicesDialogState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside items throws.
        val voice = items[index]
        // The id is shown only when it differs from the name.
        val voiceLabel =
            if (voice.name == voice.id) {
                voice.name
            } else {
                "${voice.name} (${voice.id})"
            }
        // The click lambda is rebuilt only when the id state or the voice changes.
        val onClick =
            remember(ttsVoiceIdInputState, voice) {
                {
                    ttsVoiceIdInputState.value = voice.id
                    // The dialog flag is cleared only after the id has been stored.
                    openAiRealtimeShowVoicesDialogState.value = false
                }
            }
        // For example, name "Alloy" with id "alloy" gives just "Alloy".
        DropdownMenuItem(
            text = { Text(voiceLabel) },
            onClick = onClick
        )
    }
}
