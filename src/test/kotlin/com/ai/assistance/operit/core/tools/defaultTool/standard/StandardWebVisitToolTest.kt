/*
 * Tests the visit_web tool against a local JDK HttpServer. The /page endpoint returns HTML with a
 * title, a script, a heading, a relative link, an image and the request's User-Agent echoed back;
 * /missing answers 404 with no body. visit runs the tool on a worker thread while the test thread
 * keeps idling the main looper, because the tool's overlay window and Compose work happen on the
 * main thread and would never advance otherwise. The tests check the extracted text, and that the
 * overlay window is removed or an error is returned.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import android.os.Looper
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.model.ToolResult
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class StandardWebVisitToolTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port; url() reads back the actual port afterwards.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/page") { exchange ->
            val body = """<html><head><title>Local page</title><script>var hidden = 1;</script></head>
                <body><h1>Hello web</h1><p>Agent: ${exchange.requestHeaders.getFirst("User-Agent")}</p>
                <a href="/next">Next page</a><img src="/cat.png"></body></html>""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // A length of -1 sends the 404 with no body.
        server.createContext("/missing") { exchange -> exchange.sendResponseHeaders(404, -1); exchange.close() }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** Runs the tool off the main thread while the main looper (overlay window, Compose) keeps turning. */
    private fun visit(vararg params: ToolParameter): ToolResult {
        var result: ToolResult? = null
        // result is written by the worker thread and read by the polling loop below.
        val worker = thread { result = runBlocking { AIToolHandler.getInstance(context).executeTool(AITool("visit_web", params.toList())) } }
        val deadline = System.currentTimeMillis() + 20_000
        // The main looper is idled in 50 ms steps until the result arrives or 20 seconds pass.
        while (result == null && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // The worker gets up to one more second to finish; if no result was set, the test fails
        // with a message.
        worker.join(1_000)
        return result ?: error("visit_web did not finish")
    }

    @Test
    fun visitWebShowsThePageInAnOverlayAndReturnsItsContent() {
        ShadowSettings.setCanDrawOverlays(true)
        val result = visit(ToolParameter("url", url("/page")), ToolParameter("user_agent", "TestAgent"), ToolParameter("include_image_links", "true"))

        // The error text is passed as the assertion message, so a failure shows why the tool
        // failed.
        assertTrue(result.error, result.success)
        val text = result.result.toString()
        assertTrue(text, text.contains("Title: Local page"))
        assertTrue(text, text.contains("Hello web"))
        // The user_agent parameter must reach the server as a header, which the page echoes back.
        assertTrue(text, text.contains("Agent: TestAgent"))
        // The relative href "/next" must be resolved against the server origin and written as a
        // markdown link.
        assertTrue(text, text.contains("[Next page](${url("/next")})"))
        // Image URLs appear only because include_image_links is "true".
        assertTrue(text, text.contains(url("/cat.png")))
        // The script's contents must not appear in the extracted text.
        assertFalse(text, text.contains("hidden"))
        // The overlay window is gone once the content is read.
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // No view may remain attached to the window manager once the tool returns.
        assertEquals(0, Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.size)
    }

    @Test
    fun failingPageOrBadUrlIsAnError() {
        // Overlay permission is refused here; the failing cases must still come back as error
        // results.
        ShadowSettings.setCanDrawOverlays(false)
        val missing = visit(ToolParameter("url", url("/missing")))
        assertFalse(missing.success)
        // The HTTP status code must appear in the error text.
        assertTrue(missing.error, missing.error!!.contains("HTTP 404"))
        // A URL with the ftp scheme must be rejected.
        assertFalse(visit(ToolParameter("url", "ftp://example")).success)
    }
}
