/*
 * Speaks JSON-RPC 2.0 to one MCP endpoint over HTTP POST. The answer is either a plain JSON body
 * or an event stream whose last data line holds it. post does the transport and remembers any
 * Mcp-Session-Id header; request adds ids and turns JSON-RPC errors into exceptions; the public
 * calls build on request. Callers in this code run initialize first on each new instance, because
 * its reply is where the session id arrives and later posts send it back.
 */
package com.ai.assistance.operit.data.mcp

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * A client of an MCP server over the streamable-HTTP transport: JSON-RPC requests are POSTed to
 * the endpoint; the answer comes as JSON or as server-sent events. Keeps the session id the server
 * hands out at "initialize".
 */
internal class MCPHttpClient(private val endpoint: String, private val bearerToken: String? = null) {
    /**
     * Set from the Mcp-Session-Id header of any response and sent with every later post from this
     * instance.
     */
    private var sessionId: String? = null
    /**
     * JSON-RPC request ids start at 1 and rise with each request; notifications carry no id.
     */
    private var nextId = 1

    /**
     * Throws on a non-2xx status and returns null for a blank body, so only successful replies
     * with content are parsed.
     */
    private fun post(body: JSONObject): JSONObject? {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("Accept", "application/json, text/event-stream")
            // A null or blank token sends no Authorization header.
            bearerToken?.takeIf { it.isNotBlank() }?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            sessionId?.let { connection.setRequestProperty("Mcp-Session-Id", it) }
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code !in 200..299) throw IllegalStateException("MCP server answered HTTP $code")
            // Read before the body, so the session id is kept even if parsing the body fails.
            connection.getHeaderField("Mcp-Session-Id")?.let { sessionId = it }
            val text = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            if (text.isBlank()) return null
            val payload =
                if (connection.contentType?.startsWith("text/event-stream") == true) {
                    // Only the last data: line of an event stream is parsed; two events give the
                    // second one's JSON, and a stream with no data line returns null.
                    text.lineSequence().filter { it.startsWith("data:") }.map { it.removePrefix("data:").trim() }.lastOrNull() ?: return null
                } else text
            return JSONObject(payload)
        } finally {
            connection.disconnect()
        }
    }

    private fun request(method: String, params: JSONObject): JSONObject {
        // A null answer means a blank body, which request treats as an error.
        val response = post(JSONObject().put("jsonrpc", "2.0").put("id", nextId++).put("method", method).put("params", params))
            ?: throw IllegalStateException("MCP server sent no answer to $method")
        response.optJSONObject("error")?.let { throw IllegalStateException(it.optString("message", it.toString())) }
        // A reply with neither error nor result gives an empty object.
        return response.optJSONObject("result") ?: JSONObject()
    }

    fun initialize(): JSONObject {
        val result = request(
            "initialize",
            JSONObject()
                .put("protocolVersion", "2025-03-26")
                .put("capabilities", JSONObject())
                .put("clientInfo", JSONObject().put("name", "operit").put("version", "1.0"))
        )
        // Sent without an id, so it is a notification; any reply it gets is ignored.
        post(JSONObject().put("jsonrpc", "2.0").put("method", "notifications/initialized"))
        return result
    }

    fun listTools(): List<UnifiedToolInfo> {
        val tools = request("tools/list", JSONObject()).optJSONArray("tools") ?: JSONArray()
        return List(tools.length()) { i ->
            val tool = tools.getJSONObject(i)
            UnifiedToolInfo(tool.getString("name"), tool.optString("description", ""), tool.optJSONObject("inputSchema")?.toString() ?: "{}")
        }
    }

    /** Calls a tool; returns the text of its content, or throws with it when the tool reports an error. */
    fun callTool(name: String, arguments: JSONObject): String {
        val result = request("tools/call", JSONObject().put("name", name).put("arguments", arguments))
        val content = result.optJSONArray("content") ?: JSONArray()
        // Only content items with non-empty text count, joined by newlines; items of other kinds
        // are dropped.
        val text = (0 until content.length()).mapNotNull { content.getJSONObject(it).optString("text", "").ifEmpty { null } }.joinToString("\n")
        if (result.optBoolean("isError", false)) throw IllegalStateException(text.ifBlank { "Tool $name failed" })
        return text
    }
}
