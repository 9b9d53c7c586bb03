/*
 * Builds one JSON body from the extra parameters, the model, the messages and the tool names,
 * posts it, and reads the server-sent event body line by line. Each non-empty content delta is
 * emitted as it arrives, while tool-call fragments are joined by their index and turned into
 * `lastToolCalls` after the body ends. Token counts start as estimates set in `buildRequest`, are
 * replaced by any usage the server sends, and the output count falls back to an estimate of the
 * streamed text. `activeCall` holds the call in flight so that `cancelStreaming` can cancel it
 * from another thread.
 */
package com.ai.assistance.operit.api.chat.llmprovider

import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.util.AppLogger
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.stream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * OpenAI-compatible chat-completions provider: posts the messages to [apiEndpoint] with
 * `stream: true` and the key as a bearer token, and streams the `delta.content` of each
 * server-sent event. Tool-call deltas are gathered into [lastToolCalls].
 */
class OpenAIProvider(
    private val apiEndpoint: String,
    private val apiKey: String,
    private val modelName: String,
    private val client: OkHttpClient = defaultClient,
    /** Request parameters (temperature, max_tokens, ...) added to every request body. */
    private val extraParameters: Map<String, JsonElement> = emptyMap(),
    /** Custom HTTP headers of the model settings, sent with every request. */
    private val customHeaders: Map<String, String> = emptyMap()
) : AIService {
    /**
     * Volatile so that a cancel from another thread sees the call stored by `sendMessage`.
     */
    @Volatile private var activeCall: Call? = null
    override var inputTokenCount: Int = 0
        private set
    override var outputTokenCount: Int = 0
        private set
    override var lastToolCalls: List<ProviderToolCall> = emptyList()
        private set

    override suspend fun sendMessage(messages: List<ProviderMessage>, toolNames: List<String>): Stream<String> = stream {
        // Cleared first so a failed request does not leave the previous request's tool calls
        // behind.
        lastToolCalls = emptyList()
        val call = client.newCall(buildRequest(messages, toolNames))
        activeCall = call
        // `execute()` blocks until the headers arrive, so it runs on the IO dispatcher.
        val response = withContext(Dispatchers.IO) { call.execute() }
        response.use {
            if (!it.isSuccessful) {
                // The error body is cut to 200 characters to keep the exception message short.
                throw IOException("API request failed: HTTP ${it.code} ${it.body?.string().orEmpty().take(200)}")
            }
            val source = it.body?.source() ?: throw IOException("Empty response body")
            val calls = sortedMapOf<Int, PendingToolCall>()
            val output = StringBuilder()
            while (true) {
                // `null` means the body has ended.
                val line = withContext(Dispatchers.IO) { source.readUtf8Line() } ?: break
                // Blank separator lines and other SSE fields such as `event:` or `:` comments are
                // skipped.
                if (!line.startsWith("data:")) continue
                val data = line.removePrefix("data:").trim()
                if (data == "[DONE]") break
                // An event that is not a JSON object is skipped rather than failing the whole
                // stream.
                val event = runCatching { Json.parseToJsonElement(data).jsonObject }.getOrNull() ?: continue
                (event["usage"] as? JsonObject)?.let { usage ->
                    usage["prompt_tokens"]?.jsonPrimitive?.intOrNull?.let { n -> inputTokenCount = n }
                    // These counts replace the estimates that `buildRequest` set.
                    usage["completion_tokens"]?.jsonPrimitive?.intOrNull?.let { n -> outputTokenCount = n }
                }
                // Usage is read before this check, so a usage-only event with no choices still
                // updates the counts before it is skipped.
                val delta = (event["choices"] as? JsonArray)?.firstOrNull()?.jsonObject?.get("delta") as? JsonObject ?: continue
                (delta["content"] as? JsonPrimitive)?.contentOrNull?.takeIf { c -> c.isNotEmpty() }?.let { c ->
                    output.append(c)
                    emit(c)
                }
                (delta["tool_calls"] as? JsonArray)?.forEach { element ->
                    val part = element.jsonObject
                    // A fragment without an index counts as index 0, so unindexed fragments all
                    // merge into one call.
                    val index = part["index"]?.jsonPrimitive?.intOrNull ?: 0
                    // Fragments of one index are joined across events: arguments "{\"te" followed
                    // by "xt\":\"ping\"}" become {"text":"ping"}. A later id replaces an earlier
                    // one.
                    val pending = calls.getOrPut(index) { PendingToolCall() }
                    part["id"]?.jsonPrimitive?.contentOrNull?.let { id -> pending.id = id }
                    (part["function"] as? JsonObject)?.let { f ->
                        f["name"]?.jsonPrimitive?.contentOrNull?.let { n -> pending.name.append(n) }
                        f["arguments"]?.jsonPrimitive?.contentOrNull?.let { a -> pending.arguments.append(a) }
                    }
                }
            }
            // Used only when the server reported no completion tokens: a 10-character reply gives
            // (10+3)/4 = 3.
            if (outputTokenCount == 0) outputTokenCount = estimateTokens(output.toString())
            // The sorted map keeps the calls in index order.
            lastToolCalls = calls.values.map { p -> p.toToolCall() }
        }
        activeCall = null
    }

    override fun cancelStreaming() {
        // Cancelling makes the blocked `execute` or line read fail with an IOException, and that
        // exception ends the stream.
        activeCall?.cancel()
        activeCall = null
    }

    private fun buildRequest(messages: List<ProviderMessage>, toolNames: List<String>): Request {
        val body = buildJsonObject {
            // Extra parameters go in first, so the fixed `model`, `stream` and `messages` keys
            // written after them replace any entry with the same name.
            extraParameters.forEach { (name, value) -> put(name, value) }
            put("model", modelName)
            put("stream", true)
            put("messages", buildJsonArray {
                messages.forEach { m ->
                    add(buildJsonObject {
                        put("role", m.role)
                        put("content", m.content)
                        m.toolCallId?.let { id -> put("tool_call_id", id) }
                        // Assistant messages that made tool calls send those calls back in the
                        // API's `tool_calls` form, so later `tool_call_id` replies can refer to
                        // them.
                        if (m.toolCalls.isNotEmpty()) put("tool_calls", buildJsonArray {
                            m.toolCalls.forEach { c -> add(toolCallJson(c)) }
                        })
                    })
                }
            })
            if (toolNames.isNotEmpty()) put("tools", buildJsonArray {
                toolNames.forEach { name ->
                    add(buildJsonObject {
                        put("type", "function")
                        put("function", buildJsonObject {
                            put("name", name)
                            // Each tool is declared only by name, with an object schema that lists
                            // no properties.
                            put("parameters", buildJsonObject { put("type", "object") })
                        })
                    })
                }
            })
        }
        // The contents are joined with newlines, so ["Hi"] gives (2+3)/4 = 1.
        inputTokenCount = estimateTokens(messages.joinToString("\n") { it.content })
        outputTokenCount = 0
        AppLogger.d(TAG, "POST $apiEndpoint model=$modelName messages=${messages.size}")
        return Request.Builder()
            .url(apiEndpoint)
            .header("Authorization", "Bearer $apiKey")
            .header("Accept", "text/event-stream")
            .apply { customHeaders.forEach { (name, value) -> header(name, value) } }
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
    }

    private fun toolCallJson(call: ProviderToolCall) = buildJsonObject {
        put("id", call.id)
        put("type", "function")
        put("function", buildJsonObject {
            put("name", call.tool.name)
            // The arguments are sent as the text of a JSON object built from the parameters, not
            // as a nested object.
            put("arguments", buildJsonObject { call.tool.parameters.forEach { p -> put(p.name, p.value) } }.toString())
        })
    }

    /**
     * Accumulates the pieces of one streamed tool call until the body ends.
     */
    private class PendingToolCall(var id: String = "", val name: StringBuilder = StringBuilder(), val arguments: StringBuilder = StringBuilder()) {
        fun toToolCall(): ProviderToolCall {
            // Arguments that are not a complete JSON object give a call with no parameters.
            val args = runCatching { Json.parseToJsonElement(arguments.toString()).jsonObject }.getOrNull()
            // A primitive keeps its plain content, while arrays and objects keep their JSON text:
            // {"n":1,"o":{"a":2}} gives n="1" and o="{\"a\":2}".
            val params = args?.map { (k, v) -> ToolParameter(k, (v as? JsonPrimitive)?.contentOrNull ?: v.toString()) }.orEmpty()
            // Without an id, one is made from the name, for example "call_echo".
            return ProviderToolCall(id.ifEmpty { "call_$name" }, AITool(name.toString(), params))
        }
    }

    companion object {
        private const val TAG = "OpenAIProvider"
        /**
         * The read timeout limits how long the stream may go quiet between chunks, not how long
         * the whole reply may take.
         */
        private val defaultClient = OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).build()

        /** The stored custom headers ({"name": "value", ...}); blank names and bad JSON give none. */
        fun parseCustomHeaders(json: String): Map<String, String> =
            runCatching { Json.parseToJsonElement(json).jsonObject.mapValues { it.value.jsonPrimitive.content } }
                .getOrDefault(emptyMap()).filterKeys { it.isNotBlank() }

        /** Rough count used when the server reports no usage: about four characters a token. */
        fun estimateTokens(text: String): Int = (text.length + 3) / 4
    }
}
