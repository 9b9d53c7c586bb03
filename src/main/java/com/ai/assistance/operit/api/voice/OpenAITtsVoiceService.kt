package com.ai.assistance.operit.api.voice

import android.content.Context
import android.media.MediaPlayer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Text to speech over an OpenAI-compatible speech endpoint: the text is posted to [urlTemplate]
 * (`.../v1/audio/speech`; "{voice}" in it is replaced by the voice id) and the audio that comes back
 * is played.
 */
class OpenAITtsVoiceService(
    private val context: Context,
    private val urlTemplate: String,
    private val apiKey: String,
    private var voiceId: String,
    private val modelName: String
) : VoiceService {
    private val speaking = MutableStateFlow(false)
    private var player: MediaPlayer? = null
    private var playingFile: File? = null

    override suspend fun initialize(): Boolean = true

    override suspend fun speak(text: String, interrupt: Boolean, rate: Float?, pitch: Float?, extraParams: Map<String, String>): Boolean {
        if (text.isBlank()) return false
        val body = JSONObject().put("model", modelName.ifBlank { "tts-1" }).put("input", text)
            .put("voice", voiceId.ifBlank { "alloy" }).put("response_format", "wav")
        rate?.let { body.put("speed", it.toDouble()) }
        val audio = withContext(Dispatchers.IO) {
            val request = Request.Builder().url(speechUrl(urlTemplate, voiceId))
                .header("Authorization", "Bearer $apiKey")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw TtsException("Speech HTTP ${response.code}: ${response.body?.string().orEmpty()}")
                    response.body?.bytes() ?: ByteArray(0)
                }
            } catch (e: TtsException) {
                throw e
            } catch (e: Exception) {
                throw TtsException("Speech request failed: ${e.message}", e)
            }
        }
        val file = File(context.cacheDir, "tts_${System.currentTimeMillis()}.wav").apply { writeBytes(audio) }
        if (!interrupt) speaking.first { !it }
        withContext(Dispatchers.Main) {
            stopPlayer()
            val mp = MediaPlayer()
            try {
                player = mp.apply {
                    setDataSource(file.absolutePath)
                    setOnCompletionListener { speaking.value = false; it.release(); file.delete(); if (player === it) player = null }
                    prepare()
                    start()
                }
                playingFile = file
                speaking.value = true
            } catch (e: Exception) {
                mp.release()
                file.delete()
                throw TtsException("Playback failed: ${e.message}", e)
            }
        }
        return true
    }

    private fun stopPlayer() {
        player?.let { runCatching { it.stop() }; it.release() }
        playingFile?.delete()
        playingFile = null
        player = null
        speaking.value = false
    }

    override suspend fun stop(): Boolean {
        withContext(Dispatchers.Main) { stopPlayer() }
        return true
    }

    override suspend fun pause(): Boolean = withContext(Dispatchers.Main) {
        player?.takeIf { it.isPlaying }?.pause()?.let { speaking.value = false; true } ?: false
    }

    override suspend fun resume(): Boolean = withContext(Dispatchers.Main) {
        player?.start()?.let { speaking.value = true; true } ?: false
    }

    override suspend fun getAvailableVoices(): List<VoiceService.Voice> = fetchVoices(urlTemplate, apiKey)

    override suspend fun setVoice(voiceId: String): Boolean {
        this.voiceId = voiceId
        return true
    }

    override fun isSpeaking(): Boolean = speaking.value

    override fun getSpeakingStateFlow(): Flow<Boolean> = speaking

    override fun isInitialized(): Boolean = true

    override fun shutdown() {
        player?.release()
        playingFile?.delete()
        playingFile = null
        player = null
        speaking.value = false
    }

    companion object {
        private val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

        /** The speech URL of [urlTemplate] (the default stand-in's when blank) for [voiceId]. */
        fun speechUrl(urlTemplate: String, voiceId: String): String =
            urlTemplate.ifBlank { VoiceServiceFactory.DEFAULT_TTS_URL }.replace("{voice}", voiceId)

        /**
         * The voices the speech API offers: `GET <base>/audio/voices` beside the speech URL,
         * answering `{"voices": [{"id", "name", "locale"}]}` (or a bare list).
         */
        suspend fun fetchVoices(urlTemplate: String, apiKey: String): List<VoiceService.Voice> = withContext(Dispatchers.IO) {
            val base = speechUrl(urlTemplate, "").substringBefore('?').trimEnd('/').removeSuffix("/speech")
            val request = Request.Builder().url("$base/voices").header("Authorization", "Bearer $apiKey").get().build()
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw TtsException("Voice list HTTP ${response.code}: $text")
                val array = if (text.trimStart().startsWith("[")) JSONArray(text) else JSONObject(text).let { it.optJSONArray("voices") ?: it.optJSONArray("data") ?: JSONArray() }
                (0 until array.length()).mapNotNull { i ->
                    val item = array.optJSONObject(i) ?: return@mapNotNull array.optString(i).takeIf { it.isNotBlank() }?.let { VoiceService.Voice(it, it, "", "") }
                    val id = item.optString("id").ifBlank { item.optString("voice_id") }.ifBlank { return@mapNotNull null }
                    VoiceService.Voice(id, item.optString("name").ifBlank { id }, item.optString("locale"), item.optString("gender"))
                }
            }
        }
    }
}
