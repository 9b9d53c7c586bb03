/*
 * Supplies the rows of a lazy voice list. When invoked with a LazyListScope, it adds one clickable
 * text row for each voice in the filtered list it was built with, showing the voice's name. A
 * click writes through the two shared states given at construction, so the choice reaches the
 * caller without any return value.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.api.voice.VoiceService

internal class VoiceListContent(
    private val filteredOpenAiVoices: List<VoiceService.Voice>,
    private val ttsVoiceIdInput: MutableState<String>,
    private val openAiShowVoicesDialog: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        val voices = filteredOpenAiVoices
        // Rows are keyed by voice id so each row keeps its identity when the filtered list
        // changes. Two voices with the same id would make the lazy list throw, because its keys
        // must be unique.
        scope.items(
            voices,
            key = { voice -> voice.id }
        ) { voice ->
            // Picking a voice fills the voice id field and closes the dialog
            Text(
                text = voice.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        ttsVoiceIdInput.value = voice.id
                        openAiShowVoicesDialog.value = false
                    }
                    .padding(vertical = 12.dp)
            )
        }
    }
}
