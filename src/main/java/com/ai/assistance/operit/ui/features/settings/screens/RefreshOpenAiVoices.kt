/*
 * Starts one background fetch of the voice list from the URL template and key fields, and
 * publishes the result, an error text and a busy flag through the caller's Compose states.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.voice.OpenAITtsVoiceService
import com.ai.assistance.operit.api.voice.VoiceService
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Fetches the voice list of the speech API the URL and key fields name into [openAiVoices]. */
fun refreshOpenAiVoices(
    scope: CoroutineScope,
    openAiVoicesRefreshing: MutableState<Boolean>,
    openAiVoicesFetchError: MutableState<String?>,
    ttsApiKeyInput: MutableState<String>,
    ttsUrlTemplateInput: MutableState<String>,
    openAiVoices: MutableState<List<VoiceService.Voice>>,
    context: Context
): Job? {
    // While a fetch is running, a second call starts nothing and returns null, so repeated taps
    // send only one request.
    if (openAiVoicesRefreshing.value) return null
    openAiVoicesRefreshing.value = true
    // Clears the previous failure so that the message only describes this attempt.
    openAiVoicesFetchError.value = null
    return scope.launch {
        try {
            // The inputs are read and trimmed when the coroutine runs; on failure the old voice
            // list stays as it was.
            openAiVoices.value = OpenAITtsVoiceService.fetchVoices(ttsUrlTemplateInput.value.trim(), ttsApiKeyInput.value.trim())
        } catch (e: Exception) {
            AppLogger.e("SpeechServicesSettings", "Failed to fetch voices", e)
            openAiVoicesFetchError.value = context.getString(R.string.speech_services_openai_voices_fetch_failed, e.message ?: "")
        } finally {
            // Runs on success and on failure alike, so the refresh can be started again.
            openAiVoicesRefreshing.value = false
        }
    }
}
