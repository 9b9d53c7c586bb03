package com.ai.assistance.operit.stubs.mcp

// Stand-in for an outside MCP server: a small local server speaking the Model Context Protocol's
// JSON-RPC over streamable HTTP (POST /mcp). It answers initialize, tools/list and tools/call for
// two tools, "echo" (returns its text) and "add" (sums a and b). It binds to 127.0.0.1 on a free
// port; the MCP screen's remote-endpoint setting points the app at it.

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import com.ai.assistance.operit.stubs.readHttpLine
import java.util.UUID
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

class StandInMcpServer(private val requestedPort: Int = 0) {
    private var server: ServerSocket? = null

    val port: Int get() = server?.localPort ?: -1

    /** The URL to give the app as the server's endpoint. */
    val endpoint: String get() = "http://127.0.0.1:$port/mcp"

    fun start(): StandInMcpServer {
        val socket = ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true, name = "stand-in-mcp-server") {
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

    private fun tools() = JSONArray()
        .put(JSONObject().put("name", "echo").put("description", "Returns the text it is given")
            .put("inputSchema", JSONObject().put("type", "object")
                .put("properties", JSONObject().put("text", JSONObject().put("type", "string")))
                .put("required", JSONArray().put("text"))))
        .put(JSONObject().put("name", "add").put("description", "Adds two numbers")
            .put("inputSchema", JSONObject().put("type", "object")
                .put("properties", JSONObject().put("a", JSONObject().put("type", "number")).put("b", JSONObject().put("type", "number")))))

    private fun answer(request: JSONObject): JSONObject? {
        if (!request.has("id")) return null
        val params = request.optJSONObject("params") ?: JSONObject()
        // initialize echoes whatever protocol version the client asks for, where the MCP
        // specification has a server answer with a version it supports. ping falls through to
        // Method not found here, while the specification requires an empty result.
        val result: Any = when (request.optString("method")) {
            "initialize" -> JSONObject().put("protocolVersion", params.optString("protocolVersion", "2025-03-26"))
                .put("capabilities", JSONObject().put("tools", JSONObject()))
                .put("serverInfo", JSONObject().put("name", "stand-in-mcp").put("version", "1.0"))
            "tools/list" -> JSONObject().put("tools", tools())
            "tools/call" -> {
                val args = params.optJSONObject("arguments") ?: JSONObject()
                val text = when (params.optString("name")) {
                    "echo" -> args.optString("text")
                    "add" -> (args.optDouble("a", 0.0) + args.optDouble("b", 0.0)).let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
                    else -> return JSONObject().put("jsonrpc", "2.0").put("id", request.get("id"))
                        .put("error", JSONObject().put("code", -32602).put("message", "Unknown tool: ${params.optString("name")}"))
                }
                JSONObject().put("content", JSONArray().put(JSONObject().put("type", "text").put("text", text))).put("isError", false)
            }
            else -> return JSONObject().put("jsonrpc", "2.0").put("id", request.get("id"))
                .put("error", JSONObject().put("code", -32601).put("message", "Method not found"))
        }
        return JSONObject().put("jsonrpc", "2.0").put("id", request.get("id")).put("result", result)
    }

    private fun handle(client: Socket) {
        val input = client.getInputStream().buffered()
        val requestLine = input.readHttpLine() ?: return
        var length = 0
        while (true) {
            val line = input.readHttpLine() ?: return
            if (line.isEmpty()) break
            if (line.lowercase().startsWith("content-length:")) length = line.substringAfter(':').trim().toInt()
        }
        val body = input.readNBytes(length) // Content-Length counts bytes, not characters
        val out = client.getOutputStream()
        if (!requestLine.startsWith("POST")) {
            out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return
        }
        val response = answer(JSONObject(String(body, Charsets.UTF_8)))
        if (response == null) {
            out.write("HTTP/1.1 202 Accepted\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        } else {
            val bytes = response.toString().toByteArray(Charsets.UTF_8)
            // A new random Mcp-Session-Id goes out with every response, and none is checked on
            // requests. Under the specification, a server that uses sessions assigns one at
            // initialization and expects the client to send it back.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nMcp-Session-Id: ${UUID.randomUUID()}\r\n" +
                "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray())
            out.write(bytes)
        }
        out.flush()
    }
}

fun main() {
    val server = StandInMcpServer(System.getenv("MCP_STAND_IN_PORT")?.toIntOrNull() ?: 0).start()
    println("Stand-in MCP server: ${server.endpoint}")
    Thread.currentThread().join()
}
