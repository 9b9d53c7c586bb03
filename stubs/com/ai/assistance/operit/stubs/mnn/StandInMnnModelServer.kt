package com.ai.assistance.operit.stubs.mnn

// Stand-in for the outside MNN model host: a small local HTTP server that lists models
// (GET /mnn/models.json) and serves each model file (GET /mnn/files/<name>.mnn, with Range
// requests for resumed downloads). The files are made-up bytes of the listed size, served in
// pieces with a short pause between them so a download can be paused midway. It binds to
// 127.0.0.1; the app's model-host base-URL setting points at it.

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class StandInMnnModelServer(
    private val requestedPort: Int = 0,
    /** Model name to file size in bytes. */
    private val models: Map<String, Int> = mapOf("Qwen-stand-in-0.5B-MNN" to 256 * 1024, "Gemma-stand-in-1B-MNN" to 512 * 1024),
    /** Pause after each 16 KiB piece. */
    private val pieceDelayMs: Long = 20
) {
    private var server: ServerSocket? = null

    val port: Int get() = server?.localPort ?: -1

    /** The URL to give the app as the model-host base URL. */
    val baseUrl: String get() = "http://127.0.0.1:$port/mnn/"

    /** Range headers seen, newest last (lets callers check that a download resumed). */
    val seenRanges = mutableListOf<String>()

    fun start(): StandInMnnModelServer {
        val socket = ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true, name = "stand-in-mnn-server") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { runCatching { client.use { handle(it) } } }
            }
        }
        return this
    }

    fun stop() {
        server?.close()
        server = null
    }

    private fun handle(client: Socket) {
        val reader = BufferedReader(InputStreamReader(client.getInputStream(), Charsets.UTF_8))
        val path = (reader.readLine() ?: return).split(" ").getOrNull(1) ?: "/"
        var range: String? = null
        while (true) {
            val line = reader.readLine() ?: break
            if (line.isEmpty()) break
            if (line.substringBefore(':').trim().equals("range", true)) range = line.substringAfter(':').trim()
        }
        val out = client.getOutputStream()
        fun head(status: String, type: String, length: Int, extra: String = "") =
            out.write("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: $length\r\n${extra}Connection: close\r\n\r\n".toByteArray())
        when {
            path == "/mnn/models.json" -> {
                val list = JSONArray()
                models.forEach { (name, size) ->
                    list.put(JSONObject().put("modelName", name).put("description", "Stand-in model $name")
                        .put("sizeBytes", size.toLong())
                        .put("downloadUrls", JSONArray(listOf("${baseUrl}files/$name.mnn", "${baseUrl}mirror/$name.mnn"))))
                }
                val body = list.toString().toByteArray()
                head("200 OK", "application/json", body.size)
                out.write(body)
            }
            (path.startsWith("/mnn/files/") || path.startsWith("/mnn/mirror/")) && models.containsKey(path.substringAfterLast('/').removeSuffix(".mnn")) -> {
                val size = models.getValue(path.substringAfterLast('/').removeSuffix(".mnn"))
                val start = range?.let { synchronized(seenRanges) { seenRanges.add(it) }; Regex("bytes=(\\d+)-").find(it)?.groupValues?.get(1)?.toInt() } ?: 0
                if (start > 0) head("206 Partial Content", "application/octet-stream", size - start, "Content-Range: bytes $start-${size - 1}/$size\r\n")
                else head("200 OK", "application/octet-stream", size)
                var sent = start
                while (sent < size) {
                    val n = minOf(16 * 1024, size - sent)
                    out.write(ByteArray(n) { i -> ((sent + i) % 251).toByte() })
                    out.flush()
                    sent += n
                    Thread.sleep(pieceDelayMs)
                }
            }
            else -> {
                head("404 Not Found", "text/plain", 9)
                out.write("not found".toByteArray())
            }
        }
        out.flush()
    }
}
