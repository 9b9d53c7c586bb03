package com.ai.assistance.operit.api.speech

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * OpenAI-compatible speech-to-text: the recording is posted to `<endpoint>v1/audio/transcriptions`
 * (multipart: file, model, language) and the answer's "text" is the result.
 */
class OpenAISttProvider(
    context: Context,
    private val endpointUrl: String,
    private val apiKey: String,
    private val modelName: String
) : WavRecordingSttProvider(context) {
    private val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()

    override suspend fun transcribe(file: File): String = withContext(Dispatchers.IO) {
        val base = endpointUrl.ifBlank { SpeechServiceFactory.DEFAULT_SPEECH_API_BASE_URL }.trimEnd('/')
        val url = if (base.endsWith("/audio/transcriptions")) base else if (base.endsWith("/v1")) "$base/audio/transcriptions" else "$base/v1/audio/transcriptions"
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("audio/wav".toMediaType()))
            .addFormDataPart("model", modelName.ifBlank { "whisper-1" })
            .addFormDataPart("language", lastLanguageCode.substringBefore('-'))
            .build()
        val request = Request.Builder().url(url).header("Authorization", "Bearer $apiKey").post(body).build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("Transcription HTTP ${response.code}: $text")
            JSONObject(text).optString("text")
        }
    }
}
