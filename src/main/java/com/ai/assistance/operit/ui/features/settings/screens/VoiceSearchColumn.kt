/*
 * Lays out a voice picker: a single-line search field bound to the query state, above either a
 * notice line or a height-capped lazy list of voices. The list shown is exactly the one passed in.
 * Typing only updates openAiVoiceSearchQuery, so the caller must derive filteredOpenAiVoices from
 * that query for the search to narrow anything. Row clicks are handled by VoiceListContent, which
 * sets ttsVoiceIdInput and closes the dialog through openAiShowVoicesDialog.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.voice.VoiceService

@Composable
fun VoiceSearchColumn(
    filteredOpenAiVoices: List<VoiceService.Voice>,
    openAiVoiceSearchQuery: MutableState<String>,
    ttsVoiceIdInput: MutableState<String>,
    openAiShowVoicesDialog: MutableState<Boolean>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The change handler is remembered, so the same lambda is reused across recompositions. It
        // captures the state holder, not its value, so it still writes into the current query.
        OutlinedTextField(
            value = openAiVoiceSearchQuery.value,
            onValueChange = remember {
                { query: String -> openAiVoiceSearchQuery.value = query }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.speech_services_openai_voices_search)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (openAiVoiceSearchQuery.value.isNotEmpty()) {
                    // Clearing sets the query to an empty string. On the next recomposition this
                    // button then disappears, because it is shown only while the query is
                    // non-empty.
                    IconButton(onClick = { openAiVoiceSearchQuery.value = "" }) {
                        Icon(Icons.Default.Clear, contentDescription = null)
                    }
                }
            },
            singleLine = true
        )

        Spacer(modifier = Modifier.height(8.dp))

        // An empty list, whether no voices are loaded or none match the query, shows a single
        // notice line in place of the list.
        if (filteredOpenAiVoices.isEmpty()) {
            Text(
                text = stringResource(R.string.no_models_found),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // The height is capped at 360 dp, so a long list scrolls inside its container instead
            // of growing without bound. A short list takes only the height its rows need.
            LazyColumn(
                modifier = Modifier.heightIn(max = 360.dp),
                content = VoiceListContent(
                    filteredOpenAiVoices = filteredOpenAiVoices,
                    ttsVoiceIdInput = ttsVoiceIdInput,
                    openAiShowVoicesDialog = openAiShowVoicesDialog
                )
            )
        }
    }
}
