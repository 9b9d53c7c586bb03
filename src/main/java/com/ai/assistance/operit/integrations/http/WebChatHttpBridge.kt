/*
 * Runs a minimal HTTP/1.1 server on the loopback interface through which a local client drives the
 * app's chat service. One daemon thread accepts connections, and each connection gets its own
 * thread. That thread parses the request line, headers and Content-Length body, checks the bearer
 * token and routes by method and path. A chat message is answered as server-sent events: a
 * coroutine writes into a pipe while the connection thread copies it to the socket. The internal
 * helpers stamp a turn's start, follow the growing reply in the chat history and read the outcome
 * once streaming stops.
 */
package com.ai.assistance.operit.integrations.http

import android.content.Context
import com.ai.assistance.operit.data.model.InputProcessingState
import com.ai.assistance.operit.integrations.externalchat.ExternalChatResponseSanitizer
import com.ai.assistance.operit.integrations.http.bridge.WebChatInputSettingsBridge
import com.ai.assistance.operit.services.ChatServiceCore
import com.ai.assistance.operit.util.AppLogger
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/** How the web client renders replies: with the thinking part shown or not. */
data class WebStructuredRenderPreferences(val showThinking: Boolean)

/**
 * The external HTTP API of the app: a small HTTP server on a local port through which an outside
 * client sends a message to a chat of the app's chat service and reads the reply as server-sent
 * events (start, user_message, assistant_delta, assistant_done or error). When a bearer token is
 * set, each request must carry it.
 *
 *  - `GET /api/health` answers `{"status":"ok"}`
 *  - `POST /api/chat/messages` with a [WebSendMessageRequest] JSON body streams the reply
 *  - `GET /api/assets/<id>` serves a file registered for a message (an attachment)
 *  - `GET /api/chat/input-settings` reads the chat input settings; `POST` with a partial
 *    [WebUpdateInputSettingsRequest] changes them and answers the settings read back
 */
class WebChatHttpBridge(context: Context, val core: ChatServiceCore) {
    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failed stream coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unknown JSON keys are ignored on input, and default values are written on output.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /**
     * Asset id to file and MIME type, filled by registerAsset and read by the asset route.
     */
    private val assets = ConcurrentHashMap<String, Pair<File, String>>()
    /**
     * Chat id to wall-clock millis when its current turn started; reply lookups consider only AI
     * messages at or after it, using 0 when a chat has no entry.
     */
    private val turnStartedAt = ConcurrentHashMap<String, Long>()
    @Volatile private var serverSocket: ServerSocket? = null
    @Volatile private var bearerToken: String = ""
    private val inputSettings = WebChatInputSettingsBridge(appContext, core)

    /**
     * False before start and after stop, since stop clears the field.
     */
    val isRunning: Boolean get() = serverSocket?.isClosed == false
    val port: Int get() = serverSocket?.localPort ?: -1

    /** Starts listening on [port] (0 picks a free one) of this device's loopback address; returns the port. */
    fun start(port: Int, bearerToken: String): Int {
        // Closing any previous socket ends the old accept loop before the new one starts.
        stop()
        this.bearerToken = bearerToken
        // Backlog 16, bound to the loopback address, so only processes on this device can connect.
        val socket = ServerSocket(port, 16, InetAddress.getLoopbackAddress())
        serverSocket = socket
        thread(name = "WebChatHttpBridge", isDaemon = true) {
            while (!socket.isClosed) {
                // close() from stop makes accept throw, which ends this loop.
                val client = try { socket.accept() } catch (e: Exception) { break }
                // A long-running event stream on one connection does not hold up other requests.
                thread(isDaemon = true) { handle(client) }
            }
        }
        AppLogger.i(TAG, "Web chat HTTP bridge listening on port ${socket.localPort}")
        return socket.localPort
    }

    fun stop() {
        runCatching { serverSocket?.close() }
        serverSocket = null
    }

    fun shutdown() {
        stop()
        // Unlike stop, this also cancels the scope, ending every running stream coroutine; a
        // cancelled scope starts no new ones.
        scope.cancel()
    }

    private fun handle(client: Socket) {
        client.use { socket ->
            try {
                val input = socket.getInputStream()
                // A connection closed before sending anything is dropped silently.
                val requestLine = readLine(input) ?: return
                // Header lines are read up to the first empty line; names are trimmed and
                // lowercased, lines without a colon are skipped, and a repeated header keeps its
                // last value.
                val headers = generateSequence { readLine(input)?.takeIf { it.isNotEmpty() } }
                    .mapNotNull { line -> line.indexOf(':').takeIf { it > 0 }?.let { line.substring(0, it).trim().lowercase() to line.substring(it + 1).trim() } }
                    .toMap()
                // A missing or unparsable Content-Length means no body is read.
                val length = headers["content-length"]?.toIntOrNull() ?: 0
                // Reads exactly the declared byte count in 8 KiB chunks, stopping early if the
                // client closes the stream.
                val body = ByteArrayOutputStream().also { buf -> val chunk = ByteArray(8 * 1024); var read = 0; while (read < length) { val n = input.read(chunk, 0, minOf(chunk.size, length - read)); if (n < 0) break; buf.write(chunk, 0, n); read += n } }.toByteArray()
                val (method, path) = requestLine.split(' ').let { it.getOrElse(0) { "" } to it.getOrElse(1) { "" } }
                val out = socket.getOutputStream()
                // A blank token turns checking off; otherwise the header must equal "Bearer " plus
                // the token exactly, and this runs before any route.
                if (bearerToken.isNotBlank() && headers["authorization"] != "Bearer $bearerToken") {
                    respond(out, 401, "application/json", """{"error":"unauthorized"}""".toByteArray())
                    return
                }
                when {
                    method == "GET" && path == "/api/health" -> respond(out, 200, "application/json", """{"status":"ok"}""".toByteArray())
                    method == "POST" && path == "/api/chat/messages" -> streamMessage(out, body.toString(Charsets.UTF_8))
                    // runBlocking bridges to the suspend settings calls on this connection thread.
                    method == "GET" && path == "/api/chat/input-settings" ->
                        respond(out, 200, "application/json", json.encodeToString(WebInputSettingsState.serializer(), runBlocking { inputSettings.resolveState() }).toByteArray())
                    method == "POST" && path == "/api/chat/input-settings" -> {
                        // A body that does not parse as the update request is answered 400.
                        val update = runCatching { json.decodeFromString(WebUpdateInputSettingsRequest.serializer(), body.toString(Charsets.UTF_8)) }.getOrNull()
                        if (update == null) respond(out, 400, "application/json", """{"error":"bad request"}""".toByteArray())
                        else respond(out, 200, "application/json", json.encodeToString(WebInputSettingsState.serializer(), runBlocking { inputSettings.update(update) }).toByteArray())
                    }
                    method == "GET" && path.startsWith("/api/assets/") -> {
                        val asset = assets[path.removePrefix("/api/assets/")]
                        // Unknown ids and registered files that no longer exist both answer 404; a
                        // found file is read whole into memory and sent with its registered MIME
                        // type.
                        if (asset == null || !asset.first.isFile) respond(out, 404, "application/json", """{"error":"not found"}""".toByteArray())
                        else respond(out, 200, asset.second, asset.first.readBytes())
                    }
                    else -> respond(out, 404, "application/json", """{"error":"not found"}""".toByteArray())
                }
            } catch (e: Exception) {
                // Errors are only logged; use closes the socket either way, and a response may
                // already be partly written.
                AppLogger.w(TAG, "Web chat request failed: ${e.message}")
            }
        }
    }

    private fun streamMessage(out: OutputStream, body: String) {
        val request = try {
            // A blank message fails require and is answered 400 like malformed JSON.
            json.decodeFromString(WebSendMessageRequest.serializer(), body).also { require(it.message.isNotBlank()) { "message is empty" } }
        } catch (e: Exception) {
            // The error text is JSON-encoded as a string, so quotes in it keep the body valid
            // JSON.
            respond(out, 400, "application/json", """{"error":${json.encodeToString(String.serializer(), e.message ?: "bad request")}}""".toByteArray())
            return
        }
        // Chat choice: the requested id, else the service's current chat, else a new chat created
        // here.
        val chatId = request.chatId ?: core.currentChatId.value ?: runBlocking { core.createNewChat() }
        // No Content-Length: with Connection: close, the client reads events until the socket
        // closes.
        out.write("HTTP/1.1 200 OK\r\nContent-Type: text/event-stream; charset=utf-8\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n".toByteArray())
        out.flush()
        val pipeOutput = PipedOutputStream()
        // The stream coroutine writes into pipeOutput; reads here block until data comes, and the
        // pipe buffers up to 64 KiB before the writer waits.
        val pipeInput = PipedInputStream(pipeOutput, 64 * 1024)
        val job = scope.launch {
            streamJob(pipeOutput, chatId, emptyList(), request.message, request, AtomicReference(chatId))
        }
        try {
            // Copying ends when the writer closes its side of the pipe; a failure here, such as
            // the client disconnecting, cancels the stream coroutine.
            pipeInput.use { it.copyToFlushing(out) }
        } catch (e: Exception) {
            job.cancel()
        }
    }

    private fun InputStream.copyToFlushing(out: OutputStream) {
        val buffer = ByteArray(8 * 1024)
        while (true) {
            val n = read(buffer)
            if (n < 0) break
            out.write(buffer, 0, n)
            // Flushing after every read pushes each event to the client at once instead of waiting
            // for a buffer to fill.
            out.flush()
        }
    }

    private fun respond(out: OutputStream, status: Int, type: String, body: ByteArray) {
        // Covers the statuses this class sends; any other code would be labelled Not Found.
        val reason = when (status) { 200 -> "OK"; 400 -> "Bad Request"; 401 -> "Unauthorized"; else -> "Not Found" }
        out.write("HTTP/1.1 $status $reason\r\nContent-Type: $type\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray())
        out.write(body)
        out.flush()
    }

    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            // Reads one byte at a time, so nothing past the line (such as the body) is taken from
            // the stream; each byte becomes one char, so non-ASCII bytes are not decoded as UTF-8.
            val c = input.read()
            // End of stream returns a partial last line, or null when nothing was read.
            if (c < 0) return if (line.isEmpty()) null else line.toString()
            // Lines may end in LF or CRLF; the CR is trimmed.
            if (c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    // ---- pieces of the stream job ----

    /** Makes [chatId] the chat service's current chat when [switchNeeded]; true when it is current. */
    internal suspend fun switchAppChatContext(chatId: String, switchNeeded: Boolean): Boolean {
        // The turn start is stamped before any switch, so messages from this moment on count as
        // the reply even when the chat is already current.
        turnStartedAt[chatId] = System.currentTimeMillis()
        if (switchNeeded) {
            // An unknown chat returns false without switching.
            if (core.chatHistoryDelegate.chatHistoryManager.getChatHistory(chatId) == null) return false
            core.switchChat(chatId)
        }
        // Without a switch this is false when another chat is current.
        return core.currentChatId.value == chatId
    }

    /**
     * Follows the service's global thinking-mode setting.
     */
    internal fun resolveStructuredRenderPreferences(chatId: String): WebStructuredRenderPreferences =
        WebStructuredRenderPreferences(showThinking = core.apiConfigDelegate.enableThinkingMode.value)

    /** Serves the file under /api/assets/<id>; returns that path. */
    internal fun registerAsset(filePath: String, mimeType: String): String {
        // A fresh random id per call, so a file registered twice gets two paths.
        val id = UUID.randomUUID().toString()
        // The file is read only when requested, so it must still exist then.
        assets[id] = File(filePath) to mimeType
        return "/api/assets/$id"
    }

    internal fun writeSseEvent(writer: BufferedWriter, event: WebChatStreamEvent) {
        writer.write("event: ${event.type}\n")
        // json escapes newlines, so the event stays on one data line; the blank line ends the SSE
        // frame and flush sends it at once.
        writer.write("data: ${json.encodeToString(WebChatStreamEvent.serializer(), event)}\n\n")
        writer.flush()
    }

    /**
     * The reply of the running turn of [chatId] as it grows in the chat: each new part of the
     * assistant message of this turn, until the turn ends.
     */
    internal suspend fun responseStream(chatId: String): Flow<String> {
        // The turn start is read once, when the flow is built.
        val since = turnStartedAt[chatId] ?: 0L
        return flow {
            var sent = ""
            // Recomputed whenever the history or the set of streaming chats changes: the newest AI
            // message of this turn and whether the chat still streams.
            combine(core.chatHistory, core.activeStreamingChatIds) { messages, active ->
                messages.lastOrNull { it.sender == "ai" && it.timestamp >= since }?.content.orEmpty() to (chatId in active)
            }.transformWhile { (content, streaming) ->
                emit(content)
                // transformWhile emits the value whose streaming flag is false before stopping, so
                // the final content is still passed on.
                streaming
            }.collect { content ->
                if (content.length > sent.length && content.startsWith(sent)) {
                    // Only appended text is sent: with "Hel" sent and content "Hello", "lo" is
                    // emitted; content that no longer starts with what was sent is skipped until
                    // it does.
                    emit(content.substring(sent.length))
                    sent = content
                }
            }
        }
    }

    internal fun collectStreamChunk(
        chunk: String,
        assistantContent: StringBuilder,
        jobOwner: WebChatHttpBridge,
        writer: BufferedWriter,
        chatId: String,
        assistantCreatedAt: Long,
        renderPreferences: WebStructuredRenderPreferences
    ) {
        // assistantContent holds the whole reply, so each event carries the delta and the full
        // message so far, all under one id built from the chat id and assistantCreatedAt.
        assistantContent.append(chunk)
        jobOwner.writeSseEvent(
            writer,
            WebChatStreamEvent(
                type = "assistant_delta",
                chatId = chatId,
                delta = chunk,
                message = WebChatMessage(
                    id = "$chatId:assistant:$assistantCreatedAt",
                    sender = "assistant",
                    content = if (renderPreferences.showThinking) assistantContent.toString()
                    else assistantContent.toString().replace(THINKING, ""),
                    timestamp = assistantCreatedAt
                )
            )
        )
    }

    /** Waits for the turn of [chatId] to end; an error the chat recorded in the reply becomes Error. */
    internal suspend fun awaitFinalState(chatId: String): InputProcessingState {
        // Suspends until the chat id leaves the streaming set, returning at once if it is not
        // streaming now.
        core.activeStreamingChatIds.first { chatId !in it }
        val since = turnStartedAt[chatId] ?: 0L
        val reply = core.chatHistoryDelegate.chatHistoryManager.getChatHistory(chatId)?.messages
            ?.lastOrNull { it.sender == "ai" && it.timestamp >= since }
            ?: return InputProcessingState.Error("No reply")
        // lastIndexOf takes the last marker; "\n\nError: " is 9 characters, so "Hi\n\nError:
        // timeout" gives index 2 and the message "timeout".
        val errorAt = reply.content.lastIndexOf("\n\nError: ")
        return if (errorAt >= 0) InputProcessingState.Error(reply.content.substring(errorAt + 9)) else InputProcessingState.Completed
    }

    /** The chat's last assistant message as the web client shows it. */
    internal suspend fun latestAssistantMessage(chatId: String, returnToolStatus: Boolean): WebChatMessage? {
        // Takes the last AI message regardless of turn start; content is sanitized and trimmed,
        // while rawContent keeps the stored text.
        val reply = core.chatHistoryDelegate.chatHistoryManager.getChatHistory(chatId)?.messages
            ?.lastOrNull { it.sender == "ai" } ?: return null
        return WebChatMessage(
            id = "$chatId:assistant:${reply.timestamp}",
            sender = "assistant",
            content = ExternalChatResponseSanitizer.sanitize(reply.content, returnToolStatus).trim(),
            timestamp = reply.timestamp,
            rawContent = reply.content
        )
    }

    companion object {
        private const val TAG = "WebChatHttpBridge"
        /**
         * Non-greedy and across lines, so each think or thinking block is removed separately when
         * thinking is hidden.
         */
        private val THINKING = Regex("<think(ing)?>.*?</think(ing)?>", RegexOption.DOT_MATCHES_ALL)
    }
}
