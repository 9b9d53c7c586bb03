/*
 * Wraps a voice-list refresh as a no-argument callback. It holds the coroutine scope, the context,
 * the API key and URL template inputs, and the states for the refreshing flag, the fetch error and
 * the voice list. Each call forwards all of them unchanged to refreshOpenAiVoices.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.api.voice.VoiceService
import kotlinx.coroutines.CoroutineScope

class RefreshOpenAiVoicesAction(
    private val scope: CoroutineScope,
    private val openAiVoicesRefreshing: MutableState<Boolean>,
    private val openAiVoicesFetchError: MutableState<String?>,
    private val ttsApiKeyInput: MutableState<String>,
    private val ttsUrlTemplateInput: MutableState<String>,
    private val openAiVoices: MutableState<List<VoiceService.Voice>>,
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        // The state holders are passed rather than their values, so nothing is snapshotted when
        // this action is built; whatever the inputs hold at the time of the call is what the
        // refresh can read.
        refreshOpenAiVoices(
            scope = scope,
            openAiVoicesRefreshing = openAiVoicesRefreshing,
            openAiVoicesFetchError = openAiVoicesFetchError,
            ttsApiKeyInput = ttsApiKeyInput,
            ttsUrlTemplateInput = ttsUrlTemplateInput,
            openAiVoices = openAiVoices,
            context = context
        )
    }
}
