/*
 * Carries the active TTS and STT profiles and the TTS voice settings as a tool result and renders
 * them as two lines of text, one for TTS and one for STT. Both halves read their endpoint, key and
 * model from a SpeechSttHttpConfigResultItem, and ttsVitsPackage is carried but not printed.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** The speech settings the AI reads: the active TTS and STT profiles and the TTS voice settings. */
@Serializable
data class SpeechServicesConfigResultData(
    val ttsProfileId: String,
    val ttsProfileName: String,
    val ttsServiceType: String,
    val ttsHttp: SpeechSttHttpConfigResultItem,
    val ttsVoiceId: String,
    val ttsLocale: String,
    val ttsPitch: Float,
    val ttsSpeechRate: Float,
    val ttsVitsPackage: SpeechTtsVitsPackageConfigResultItem,
    val sttProfileId: String,
    val sttProfileName: String,
    val sttServiceType: String,
    val sttHttp: SpeechSttHttpConfigResultItem
) : ToolResultData() {
    /**
     * Blank url, model, voice and locale print as "-", and a key shows apiKeyPreview only when
     * apiKeySet is true, else "not set"; an empty TTS model gives "model -".
     */
    override fun toString(): String =
        "TTS profile $ttsProfileName ($ttsProfileId): $ttsServiceType, url ${ttsHttp.endpointUrl.ifBlank { "-" }}, " +
            "api key ${if (ttsHttp.apiKeySet) ttsHttp.apiKeyPreview else "not set"}, model ${ttsHttp.modelName.ifBlank { "-" }}, " +
            "voice ${ttsVoiceId.ifBlank { "-" }}, locale ${ttsLocale.ifBlank { "-" }}, pitch $ttsPitch, rate $ttsSpeechRate\n" +
            "STT profile $sttProfileName ($sttProfileId): $sttServiceType, endpoint ${sttHttp.endpointUrl.ifBlank { "-" }}, " +
            "api key ${if (sttHttp.apiKeySet) sttHttp.apiKeyPreview else "not set"}, model ${sttHttp.modelName.ifBlank { "-" }}"
}
