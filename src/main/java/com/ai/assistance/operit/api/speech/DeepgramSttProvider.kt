/*
 * Sends a recorded WAV file to Deepgram and returns the transcript of the first alternative of the
 * first channel. transcribeWavFile builds the request URL from the endpoint and query parameters,
 * runs the blocking call on the IO dispatcher, and parses the JSON reply. When the reply names a
 * detected language, it stores that in lastLanguageCode. transcribe hands its file to the base
 * class's stopRecognitionText.
 */
package com.ai.assistance.operit.api.speech

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Deepgram speech-to-text: the recording is sent to `<endpoint>v1/listen` ("Authorization: Token
 * <key>") and the first alternative's transcript is the result. The endpoint is the STT profile's
 * setting ([SpeechServiceFactory.DEFAULT_SPEECH_API_BASE_URL] when blank).
 */
class DeepgramSttProvider(
    context: Context,
    private val endpointUrl: String,
    private val apiKey: String,
    private val modelName: String
) : WavRecordingSttProvider(context) {
    /**
     * Reads may wait up to 60 seconds for the reply; connect and write timeouts keep OkHttp's
     * defaults.
     */
    private val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

    override suspend fun transcribe(file: File): String = stopRecognitionText(file)

    /** Transcribes [file] (WAV) in [lang] (e.g. "en-US"; blank lets the API detect it). */
    suspend fun transcribeWavFile(file: File, lang: String): String = withContext(Dispatchers.IO) {
        // Trailing slashes are trimmed, so an endpoint ending in "/" still gives a single slash
        // before v1/listen. A malformed endpoint makes toHttpUrl throw.
        val url = (endpointUrl.ifBlank { SpeechServiceFactory.DEFAULT_SPEECH_API_BASE_URL }.trimEnd('/') + "/v1/listen").toHttpUrl()
            .newBuilder()
            .addQueryParameter("model", modelName.ifBlank { "nova-2" })
            .apply { if (lang.isNotBlank()) addQueryParameter("language", lang) else addQueryParameter("detect_language", "true") }
            .addQueryParameter("smart_format", "true")
            .build()
        val request = Request.Builder().url(url)
            .header("Authorization", "Token $apiKey")
            .post(file.asRequestBody("audio/wav".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // Any non-2xx status becomes an IOException that carries the code and the raw body.
            if (!response.isSuccessful) throw IOException("Deepgram HTTP ${response.code}: $body")
            // A reply without results or channels throws JSONException; only channel 0 is read.
            val channel = JSONObject(body).getJSONObject("results").getJSONArray("channels").getJSONObject(0)
            channel.optString("detected_language").takeIf { it.isNotBlank() }?.let { lastLanguageCode = it }
            // A missing alternative or transcript yields an empty string instead of failing.
            channel.getJSONArray("alternatives").optJSONObject(0)?.optString("transcript").orEmpty()
        }
    }
}
