/*
 * Checks http_request and manage_cookies against a JDK HttpServer bound to a free localhost port.
 * /echo replies with the method, the X-Test header, the body and the Cookie header, and sets a
 * session cookie. /missing answers 404 with no body. A server is started before each test and
 * stopped after it. The tests show that a cookie set by one response goes out on the next request,
 * can be read by domain and cleared, and that an error status gives a failed result naming the
 * code.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpToolsTest {
    private lateinit var server: HttpServer
    private lateinit var base: String
    private val handler = AIToolHandler.getInstance(ApplicationProvider.getApplicationContext<Context>())

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port; base is built afterwards from the port actually
        // bound.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/echo") { ex ->
            val body = ex.requestBody.readBytes().decodeToString()
            // The first POST gives "POST yes ping cookie=null", since getFirst returns null for an
            // absent header and no cookie has been set yet.
            val reply = "${ex.requestMethod} ${ex.requestHeaders.getFirst("X-Test")} $body cookie=${ex.requestHeaders.getFirst("Cookie")}".toByteArray()
            ex.responseHeaders.add("Set-Cookie", "session=abc; Path=/")
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
        }
        // A length of -1 means the response has no body; close ends the exchange.
        server.createContext("/missing") { ex -> ex.sendResponseHeaders(404, -1); ex.close() }
        server.start()
        base = "http://localhost:${server.address.port}"
    }

    /**
     * stop(0) shuts the server down without waiting for open exchanges.
     */
    @After
    fun stopServer() = server.stop(0)

    private fun call(name: String, vararg params: Pair<String, String>) =
            runBlocking { handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) }

    @Test
    fun requestSendsHeadersAndBodyAndKeepsCookies() {
        // Headers are passed as a JSON object in a string.
        val post = call("http_request", "url" to "$base/echo", "method" to "POST", "headers" to """{"X-Test":"yes"}""", "body" to "ping")
        assertTrue(post.success)
        assertTrue(post.result.toString().contains("POST yes ping"))
        // The cookie the server set goes back on the next request and is listed by manage_cookies.
        assertTrue(call("http_request", "url" to "$base/echo").result.toString().contains("cookie=session=abc"))
        assertTrue(call("manage_cookies", "action" to "get", "domain" to "localhost").result.toString().contains("session=abc"))
        // Clearing the cookies keeps session=abc from being sent in later tests.
        assertTrue(call("manage_cookies", "action" to "clear").success)
    }

    @Test
    fun errorStatusIsAFailedResult() {
        val result = call("http_request", "url" to "$base/missing")
        assertFalse(result.success)
        // The error text includes the status code.
        assertTrue(result.error!!.contains("404"))
    }
}
