package com.ai.assistance.operit.stubs.speech

// Stand-in for the outside speech APIs (Deepgram speech-to-text, OpenAI-compatible transcription,
// speech and voice list): a small local HTTP server on 127.0.0.1. It recognizes nothing: each
// transcription answers with [transcript] (set by the caller) once it got a WAV upload, speech
// answers with a WAV of silence as long as the text would take to read, and the voice list is a
// fixed one. The speech settings' endpoint / URL settings point the app at it (port 8093 from
// `main`, a free port in tests).

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONArray
import org.json.JSONObject

class StandInSpeechServer(private val requestedPort: Int = 0) {
    private var server: HttpServer? = null

    /** What every transcription request answers. */
    @Volatile var transcript: String = "hello from the stand-in speech server"

    /** Paths of the requests received, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val port: Int get() = server?.address?.port ?: -1

    /** Base URL of both APIs (Deepgram's /v1/listen, OpenAI's /v1/audio/...). */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): StandInSpeechServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add("${exchange.requestMethod} ${exchange.requestURI}")
        val body = exchange.requestBody.readBytes()
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        // "Token <key>" (Deepgram) or "Bearer <key>" (OpenAI): a key must be there.
        if (auth.trim().split(' ', limit = 2).getOrNull(1).isNullOrBlank()) return send(exchange, 401, JSONObject().put("error", "missing API key").toString())
        when {
            path.endsWith("/v1/listen") -> {
                if (!isWav(body)) return send(exchange, 400, JSONObject().put("error", "expected a WAV body").toString())
                val language = exchange.requestURI.query?.split('&')?.firstOrNull { it.startsWith("language=") }?.substringAfter('=') ?: "en"
                val alternative = JSONObject().put("transcript", transcript).put("confidence", 0.99)
                val channel = JSONObject().put("detected_language", language).put("alternatives", JSONArray().put(alternative))
                send(exchange, 200, JSONObject().put("results", JSONObject().put("channels", JSONArray().put(channel))).toString())
            }
            path.endsWith("/audio/transcriptions") -> {
                if (!String(body, Charsets.ISO_8859_1).contains("RIFF")) return send(exchange, 400, JSONObject().put("error", "expected a WAV file part").toString())
                send(exchange, 200, JSONObject().put("text", transcript).toString())
            }
            path.endsWith("/audio/speech") -> {
                val input = runCatching { JSONObject(String(body, Charsets.UTF_8)).optString("input") }.getOrDefault("")
                if (input.isBlank()) return send(exchange, 400, JSONObject().put("error", "input is empty").toString())
                exchange.responseHeaders.add("Content-Type", "audio/wav")
                val wav = silenceWav(input.length * 60L)
                exchange.sendResponseHeaders(200, wav.size.toLong())
                exchange.responseBody.write(wav)
            }
            path.endsWith("/audio/voices") -> {
                val voices = JSONArray()
                listOf("alloy", "echo", "fable", "nova", "onyx", "shimmer").forEach {
                    voices.put(JSONObject().put("id", it).put("name", it.replaceFirstChar { c -> c.uppercase() }).put("locale", "en-US"))
                }
                send(exchange, 200, JSONObject().put("voices", voices).toString())
            }
            else -> send(exchange, 404, JSONObject().put("error", "not found: $path").toString())
        }
    }

    private fun isWav(body: ByteArray) = body.size >= 44 && String(body, 0, 4, Charsets.US_ASCII) == "RIFF"

    private fun send(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** 16 kHz mono 16-bit PCM silence of [ms] milliseconds, with its WAV header. */
    private fun silenceWav(ms: Long): ByteArray {
        val dataSize = (16000 * ms / 1000).toInt() * 2
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(dataSize)
        return ByteArrayOutputStream().apply { write(header.array()); write(ByteArray(dataSize)) }.toByteArray()
    }
}

fun main() {
    val server = StandInSpeechServer(8093).start()
    println("Stand-in speech server on ${server.baseUrl}")
    Thread.currentThread().join()
}
