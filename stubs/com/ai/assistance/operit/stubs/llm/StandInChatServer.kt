package com.ai.assistance.operit.stubs.llm

// Stand-in for an outside AI model API: a small local server speaking the OpenAI-compatible
// streaming chat-completions protocol (POST .../chat/completions, server-sent events). It is no
// model: it echoes the last user message, and answers with a tool call when the message asks for
// one ("call tool NAME" optionally followed by "with key=value ..."). After a tool result it
// replies with that result. It binds to 127.0.0.1 on a free port; the model config's endpoint is
// pointed at it by setting. GET .../models lists two model names.

import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import com.ai.assistance.operit.stubs.readHttpLine
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StandInChatServer(
    private val requestedPort: Int = 0,
    /** Like APIs with strict tool calls: a history naming a tool the request doesn't offer gets HTTP 400. */
    private val strictToolNames: Boolean = false
) {
    private var server: ServerSocket? = null

    /** The bound port (after [start]). */
    val port: Int get() = server?.localPort ?: -1

    /** The chat-completions URL to put in a model config's endpoint. */
    val endpoint: String get() = "http://127.0.0.1:$port/v1/chat/completions"

    /** Authorization headers seen, newest last (lets callers check the key was sent). */
    val seenAuthorizations = mutableListOf<String>()

    /** Request headers seen (lower-case names), one map per request, newest last. */
    val seenHeaders = mutableListOf<Map<String, String>>()

    /** Chat request bodies seen, newest last (lets callers check the request parameters). */
    val seenRequests = mutableListOf<JsonObject>()

    /** When set, a chat reply waits (up to 30 s) for it to open before streaming: a test acts while the turn runs. */
    @Volatile var replyGate: java.util.concurrent.CountDownLatch? = null

    fun start(): StandInChatServer {
        val socket = ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true, name = "stand-in-chat-server") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { client.use { handle(it) } }
            }
        }
        return this
    }

    fun stop() {
        server?.close()
        server = null
    }

    private fun handle(client: Socket) {
        val input = client.getInputStream().buffered()
        val requestLine = input.readHttpLine() ?: return
        var length = 0
        val headers = mutableMapOf<String, String>()
        while (true) {
            val line = input.readHttpLine() ?: break
            if (line.isEmpty()) break
            val name = line.substringBefore(':').trim().lowercase()
            val value = line.substringAfter(':').trim()
            headers[name] = value
            if (name == "content-length") length = value.toIntOrNull() ?: 0
            if (name == "authorization") synchronized(seenAuthorizations) { seenAuthorizations.add(value) }
        }
        synchronized(seenHeaders) { seenHeaders.add(headers) }
        // Content-Length counts bytes: a non-ASCII body has fewer characters than that.
        val bytes = input.readNBytes(length)
        val out = client.getOutputStream()
        if (requestLine.startsWith("GET") && requestLine.substringBefore('?').contains("/models ")) {
            writeHead(out, "200 OK", "application/json")
            out.write(buildJsonObject {
                put("object", "list")
                put("data", buildJsonArray { MODELS.forEach { id -> add(buildJsonObject { put("id", id); put("object", "model") }) } })
            }.toString().toByteArray())
            out.flush()
            return
        }
        if (!requestLine.startsWith("POST") || !requestLine.contains("/chat/completions")) {
            writeHead(out, "404 Not Found", "text/plain")
            out.write("not found".toByteArray())
            out.flush()
            return
        }
        val body = runCatching { Json.parseToJsonElement(String(bytes, Charsets.UTF_8)).jsonObject }.getOrNull()
        if (body == null) {
            writeHead(out, "400 Bad Request", "text/plain")
            out.write("bad request".toByteArray())
            out.flush()
            return
        }
        synchronized(seenRequests) { seenRequests.add(body) }
        if (strictToolNames) {
            val offered = body["tools"]?.jsonArray.orEmpty().mapNotNull {
                it.jsonObject["function"]?.jsonObject?.get("name")?.jsonPrimitive?.contentOrNull
            }.toSet()
            val named = body["messages"]?.jsonArray.orEmpty().flatMap { m ->
                m.jsonObject["content"]?.let { c -> TOOL_TAG.findAll(textOf(c)).map { it.groupValues[1] }.toList() }.orEmpty()
            }
            if (named.any { it !in offered }) {
                writeHead(out, "400 Bad Request", "application/json")
                out.write("{\"error\":{\"message\":\"tool not in tools\"}}".toByteArray())
                out.flush()
                return
            }
        }
        replyGate?.await(30, java.util.concurrent.TimeUnit.SECONDS)
        writeHead(out, "200 OK", "text/event-stream")
        val model = body["model"]?.jsonPrimitive?.contentOrNull ?: "stand-in"
        val messages = body["messages"]?.jsonArray ?: JsonArray(emptyList())
        val last = messages.lastOrNull()?.jsonObject
        val lastRole = last?.get("role")?.jsonPrimitive?.contentOrNull
        val lastUser = messages.lastOrNull { it.jsonObject["role"]?.jsonPrimitive?.contentOrNull == "user" }
            ?.jsonObject?.get("content")?.let { textOf(it) } ?: ""
        val toolRequest = TOOL_REQUEST.find(lastUser)
        if (lastRole == "user" && toolRequest != null) {
            val args = buildJsonObject {
                toolRequest.groupValues[2].trim().split(Regex("\\s+")).filter { it.contains('=') }
                    .forEach { put(it.substringBefore('='), it.substringAfter('=')) }
            }
            val call = buildJsonObject {
                put("index", 0)
                put("id", "call_1")
                put("type", "function")
                put("function", buildJsonObject {
                    put("name", toolRequest.groupValues[1])
                    put("arguments", args.toString())
                })
            }
            send(out, chunk(model, buildJsonObject { put("tool_calls", buildJsonArray { add(call) }) }, null))
            send(out, chunk(model, buildJsonObject {}, "tool_calls"))
        } else {
            val reply = if (lastRole == "tool") "Tool result: " + (last?.get("content")?.let { textOf(it) } ?: "")
            else "Echo: $lastUser"
            // Streams the reply in a few pieces, as a model would.
            reply.chunked(8).forEach { piece ->
                send(out, chunk(model, buildJsonObject { put("content", piece) }, null))
            }
            send(out, chunk(model, buildJsonObject {}, "stop"))
        }
        out.write("data: [DONE]\n\n".toByteArray())
        out.flush()
    }

    private fun textOf(content: kotlinx.serialization.json.JsonElement): String =
        if (content is JsonPrimitive) content.content
        else (content as? JsonArray)?.joinToString("") {
            it.jsonObject["text"]?.jsonPrimitive?.contentOrNull ?: ""
        } ?: ""

    private fun chunk(model: String, delta: JsonObject, finishReason: String?): JsonObject = buildJsonObject {
        put("id", "chatcmpl-stand-in")
        put("object", "chat.completion.chunk")
        put("model", model)
        put("choices", buildJsonArray {
            add(buildJsonObject {
                put("index", 0)
                put("delta", delta)
                put("finish_reason", finishReason?.let { JsonPrimitive(it) } ?: kotlinx.serialization.json.JsonNull)
            })
        })
    }

    private fun send(out: OutputStream, data: JsonObject) {
        out.write("data: $data\n\n".toByteArray(Charsets.UTF_8))
        out.flush()
    }

    private fun writeHead(out: OutputStream, status: String, type: String) {
        out.write("HTTP/1.1 $status\r\nContent-Type: $type; charset=utf-8\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n".toByteArray())
    }

    companion object {
        /** What GET .../models lists. */
        val MODELS = listOf("stand-in-model", "stand-in-model-large")

        private val TOOL_TAG = Regex("<tool name=\"([^\"]+)\"")
        private val TOOL_REQUEST = Regex("call tool ([A-Za-z0-9_]+)(?: with)?(.*)", RegexOption.IGNORE_CASE)

        /** Runs the server in the foreground: `StandInChatServerKt`-style start with an optional port argument. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInChatServer(args.firstOrNull()?.toIntOrNull() ?: 0).start()
            println("stand-in chat server: ${server.endpoint}")
            Thread.currentThread().join()
        }
    }
}
