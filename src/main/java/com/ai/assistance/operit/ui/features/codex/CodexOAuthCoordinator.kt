/*
 * Runs an OAuth authorization-code sign-in with PKCE through a loopback HTTP listener. startLogin
 * opens a CodexOAuthCallbackServer on a free port, makes a random verifier and state, and builds
 * the authorize URL whose redirect points back at that port; the returned session carries all of
 * them. The callback URI the server receives is then passed with the same session to
 * completeLogin. completeLogin checks error and state, posts the code with the verifier to the
 * token endpoint and saves the resulting CodexAuthState through CodexAuthManager.
 */
package com.ai.assistance.operit.ui.features.codex

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.ai.assistance.operit.data.api.CodexAuthManager
import com.ai.assistance.operit.data.preferences.CodexAuthState
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Local HTTP receiver of the OAuth redirect: answers the browser's request to /auth/callback and
 * hands its URI to [awaitCallback]. [close] stops it; a wait then fails.
 */
class CodexOAuthCallbackServer internal constructor() : Closeable {
    /**
     * Port 0 lets the system pick a free port, with a backlog of 8, bound only to the loopback
     * address; port reports the chosen number.
     */
    private val socket = ServerSocket(0, 8, InetAddress.getLoopbackAddress())
    /**
     * Completed once, either with the first callback URI or with an error on close or socket
     * failure; later complete calls are ignored, so the first outcome wins.
     */
    private val result = CompletableDeferred<Uri>()
    val port: Int get() = socket.localPort

    init {
        // A daemon thread does not keep the process alive; it serves one connection at a time
        // until a callback arrives.
        Thread({
            try {
                // Non-callback requests are answered and the loop goes on, e.g. a request for
                // /favicon.ico gets a 404; the loop stops after the first target starting with
                // CALLBACK_PATH.
                while (!result.isCompleted) {
                    socket.accept().use { client ->
                        val requestLine = client.getInputStream().bufferedReader().readLine().orEmpty()
                        val target = requestLine.split(' ').getOrNull(1).orEmpty()
                        // A prefix match keeps the query string that follows the path inside
                        // target.
                        val isCallback = target.startsWith(CALLBACK_PATH)
                        val body = if (isCallback) "Sign-in received. You can close this window." else "Not found"
                        // Content-Length counts UTF-8 bytes, not characters; Connection: close
                        // fits use closing the socket right after the reply.
                        client.getOutputStream().write(
                            ("HTTP/1.1 ${if (isCallback) "200 OK" else "404 Not Found"}\r\nContent-Type: text/plain; charset=utf-8\r\n" +
                                "Content-Length: ${body.toByteArray().size}\r\nConnection: close\r\n\r\n$body").toByteArray()
                        )
                        // The reply is written before completing. The full URI is rebuilt from
                        // localhost, the port and the raw target so completeLogin can read code,
                        // state and error with getQueryParameter.
                        if (isCallback) result.complete(Uri.parse("http://localhost:$port$target"))
                    }
                }
            } catch (e: Exception) {
                // accept throws once close shuts the socket, so this is how the thread ends;
                // completing with an error is ignored if a callback already won.
                result.completeExceptionally(IllegalStateException("Sign-in callback server closed"))
            }
        }, "codex-oauth-callback").apply { isDaemon = true }.start()
    }

    /**
     * Suspends until the first callback, or throws IllegalStateException after close or a socket
     * failure.
     */
    suspend fun awaitCallback(): Uri = result.await()

    /**
     * Closing the socket unblocks accept in the thread. The explicit completion makes a waiting
     * awaitCallback fail even before the thread reaches its catch, and does nothing once a
     * callback has arrived.
     */
    override fun close() {
        runCatching { socket.close() }
        result.completeExceptionally(IllegalStateException("Sign-in callback server closed"))
    }

    companion object {
        const val CALLBACK_PATH = "/auth/callback"
    }
}

/** One sign-in attempt: the page to open, its PKCE verifier and state, when it expires and its callback receiver. */
class CodexOAuthLoginSession internal constructor(
    val authorizationUrl: String,
    val redirectUri: String,
    val state: String,
    val codeVerifier: String,
    val expiresAt: Long,
    val callbackServer: CodexOAuthCallbackServer
)

/**
 * Signs in to Codex with OAuth (authorization code with PKCE) against the sign-in service of
 * [CodexAuthManager.baseUrl]: [startLogin] opens a local callback receiver and builds the page to
 * open in the browser; [completeLogin] checks the callback and trades its code for tokens, which are
 * kept as the signed-in account.
 */
class CodexOAuthCoordinator(context: Context) {
    /**
     * The application context is kept, not the caller's context.
     */
    private val appContext = context.applicationContext
    private val authManager = CodexAuthManager(appContext)
    private val client = OkHttpClient()
    private val random = SecureRandom()

    fun startLogin(): CodexOAuthLoginSession {
        val server = CodexOAuthCallbackServer()
        // 48 random bytes give a 64-character URL-safe verifier (48 / 3 * 4 = 64, no padding),
        // within the 43 to 128 characters PKCE allows.
        val verifier = randomToken(48)
        // The S256 challenge is the base64url SHA-256 of the verifier's bytes; the server checks
        // it against the code_verifier sent in completeLogin.
        val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        // 16 random bytes give a 22-character state (16 * 4 / 3 rounded up, no padding), compared
        // with the callback's state in completeLogin.
        val state = randomToken(16)
        // This exact string is sent again as redirect_uri in the token request, so the session
        // stores it.
        val redirectUri = "http://localhost:${server.port}${CodexOAuthCallbackServer.CALLBACK_PATH}"
        val url = Uri.parse("${authManager.baseUrl}/oauth/authorize").buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", CLIENT_ID)
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("scope", "openid profile email offline_access")
            .appendQueryParameter("code_challenge", challenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("state", state)
            .build().toString()
        // expiresAt is SESSION_MILLIS, five minutes, after the current time.
        return CodexOAuthLoginSession(url, redirectUri, state, verifier, System.currentTimeMillis() + SESSION_MILLIS, server)
    }

    /**
     * Runs on the IO dispatcher because execute blocks. A provider error is reported first, and
     * the state check runs before any code is sent.
     */
    suspend fun completeLogin(session: CodexOAuthLoginSession, callbackUri: Uri): CodexAuthState = withContext(Dispatchers.IO) {
        callbackUri.getQueryParameter("error")?.let { throw IllegalStateException("Sign-in refused: $it") }
        // A callback with no state reads as null and fails here, as does a state from another
        // session.
        if (callbackUri.getQueryParameter("state") != session.state) throw IllegalStateException("Sign-in state does not match")
        val code = callbackUri.getQueryParameter("code") ?: throw IllegalStateException("Sign-in returned no code")
        val form = FormBody.Builder().add("grant_type", "authorization_code").add("code", code)
            .add("redirect_uri", session.redirectUri).add("client_id", CLIENT_ID).add("code_verifier", session.codeVerifier).build()
        // The body is read before the status check so a failure message includes it; use closes
        // the response. A success body that is not JSON throws JSONException.
        val json = client.newCall(Request.Builder().url("${authManager.baseUrl}/oauth/token").post(form).build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("Token request failed: HTTP ${response.code} $text")
            JSONObject(text)
        }
        // Only access_token is required, since getString throws when it is absent; missing or
        // blank optional fields become null. expires_in is in seconds and defaults to 3600, e.g.
        // 7200 gives now + 7,200,000 ms.
        val state = CodexAuthState(
            accessToken = json.getString("access_token"),
            refreshToken = json.optString("refresh_token").ifBlank { null },
            accountId = json.optString("account_id").ifBlank { null },
            email = json.optString("email").ifBlank { null },
            expiresAtMillis = System.currentTimeMillis() + json.optLong("expires_in", 3600) * 1000
        )
        // The login is saved before the state is returned to the caller.
        authManager.saveLogin(state)
        state
    }

    private fun randomToken(bytes: Int) = base64Url(ByteArray(bytes).also { random.nextBytes(it) })

    /**
     * URL_SAFE uses - and _, NO_PADDING drops '=', and NO_WRAP keeps line breaks out of the query
     * parameters.
     */
    private fun base64Url(data: ByteArray) = Base64.encodeToString(data, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    private companion object {
        const val CLIENT_ID = "chat-app-android"
        const val SESSION_MILLIS = 5 * 60 * 1000L
    }
}
