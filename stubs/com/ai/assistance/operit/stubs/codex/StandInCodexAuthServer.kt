package com.ai.assistance.operit.stubs.codex

// Stand-in for the Codex sign-in service: a small local HTTP server with the three endpoints the
// app's Codex account uses. GET /oauth/authorize signs in one local account at once (no real
// accounts, no password) and redirects to the app's redirect_uri with a code and the state;
// POST /oauth/token trades the code for tokens after checking the PKCE verifier (S256);
// GET /api/codex/usage answers the usage windows for a token it issued. The app's
// "codex_auth_base_url" setting points at it (http://localhost:<port>).

import com.ai.assistance.operit.stubs.readHttpLine
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import kotlin.concurrent.thread
import org.json.JSONObject

class StandInCodexAuthServer(private val requestedPort: Int = 0) {
    private var server: ServerSocket? = null
    private val codes = mutableMapOf<String, String>() // code -> code_challenge
    private val tokens = mutableSetOf<String>()

    val port: Int get() = server?.localPort ?: -1
    val baseUrl: String get() = "http://localhost:$port"

    /** Used percent the usage endpoint reports for the 5-hour and 7-day windows. */
    @Volatile var usedPercent5h = 25
    @Volatile var usedPercent7d = 60

    fun start(): StandInCodexAuthServer {
        val socket = ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress())
        server = socket
        thread(isDaemon = true, name = "stand-in-codex-auth") {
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

    private fun query(text: String): Map<String, String> = text.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun s256(verifier: String) = Base64.getUrlEncoder().withoutPadding()
        .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun handle(client: Socket) {
        val input = client.getInputStream().buffered()
        val requestLine = input.readHttpLine() ?: return
        val (method, target) = requestLine.split(' ').let { it[0] to it.getOrElse(1) { "/" } }
        val headers = generateSequence { input.readHttpLine()?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        val body = input.readNBytes(length).toString(Charsets.UTF_8) // Content-Length counts bytes, not characters
        val path = target.substringBefore('?')
        val params = query(target.substringAfter('?', ""))
        val out = client.getOutputStream()
        fun reply(code: Int, json: JSONObject? = null, location: String? = null) {
            val text = json?.toString() ?: ""
            out.write(("HTTP/1.1 $code X\r\nContent-Type: application/json\r\nContent-Length: ${text.toByteArray().size}\r\n" +
                (location?.let { "Location: $it\r\n" } ?: "") + "Connection: close\r\n\r\n$text").toByteArray())
            out.flush()
        }
        when {
            method == "GET" && path == "/oauth/authorize" -> {
                val redirect = params["redirect_uri"]
                val challenge = params["code_challenge"]
                if (redirect == null || challenge == null || params["code_challenge_method"] != "S256") {
                    reply(400, JSONObject().put("error", "invalid_request")); return
                }
                val code = UUID.randomUUID().toString()
                synchronized(this) { codes[code] = challenge }
                val state = URLEncoder.encode(params["state"].orEmpty(), "UTF-8")
                reply(302, location = "$redirect?code=$code&state=$state")
            }
            method == "POST" && path == "/oauth/token" -> {
                val form = query(body)
                val challenge = synchronized(this) { codes.remove(form["code"].orEmpty()) }
                // Only the authorization_code grant is accepted, and redirect_uri is not compared
                // with the authorize request. An OAuth 2.0 token endpoint that issues refresh
                // tokens, as this reply does, also accepts grant_type=refresh_token and requires a
                // matching redirect_uri when one was sent to authorize.
                if (form["grant_type"] != "authorization_code" || challenge == null || s256(form["code_verifier"].orEmpty()) != challenge) {
                    reply(400, JSONObject().put("error", "invalid_grant")); return
                }
                val token = "standin-" + UUID.randomUUID()
                synchronized(this) { tokens += token }
                reply(200, JSONObject().put("access_token", token).put("refresh_token", "refresh-" + UUID.randomUUID())
                    .put("expires_in", 3600).put("account_id", "local-account").put("email", "local@localhost"))
            }
            method == "GET" && path == "/api/codex/usage" -> {
                val token = headers["authorization"].orEmpty().removePrefix("Bearer ").trim()
                // A token is accepted until the server stops, whatever expires_in says; an OAuth
                // access token is refused after it expires.
                if (synchronized(this) { token !in tokens }) { reply(401, JSONObject().put("error", "unauthorized")); return }
                val now = System.currentTimeMillis() / 1000
                reply(200, JSONObject().put("plan_type", "local")
                    .put("primary_window", JSONObject().put("used_percent", usedPercent5h).put("window_seconds", 18000).put("resets_at", now + 18000))
                    .put("secondary_window", JSONObject().put("used_percent", usedPercent7d).put("window_seconds", 604800).put("resets_at", now + 604800)))
            }
            else -> reply(404, JSONObject().put("error", "not_found"))
        }
    }
}
