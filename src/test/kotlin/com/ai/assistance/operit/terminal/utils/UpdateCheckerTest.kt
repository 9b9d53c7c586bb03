/*
 * Tests UpdateChecker against a local JDK HTTP server that serves a JSON version document, and
 * checks its version comparison. The first test points TerminalPrefs at the server and expects a
 * newer version to be reported. It then stops the server and expects a null result. The second
 * test compares version strings directly.
 */
package com.ai.assistance.operit.terminal.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.terminal.data.TerminalPrefs
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun checksTheConfiguredLocalServer() = runBlocking {
        // Port 0 lets the system pick a free port, which is read back through server.address.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/latest.json") { exchange ->
            val body = """{"version":"99.1.0","url":"http://localhost/terminal.apk","notes":"new"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The checker reads the URL from TerminalPrefs, so it is set before the check.
            TerminalPrefs(context).updateCheckUrl = "http://localhost:${server.address.port}/latest.json"
            val info = UpdateChecker(context).checkForUpdates(true)
            assertEquals("99.1.0", info?.latestVersion)
            // hasUpdate is true because the served 99.1.0 is reported as newer.
            assertTrue(info!!.hasUpdate)
        } finally {
            server.stop(0)
        }
        // Nothing listening: the check fails quietly.
        assertNull(UpdateChecker(context).checkForUpdates(true))
    }

    @Test
    fun comparesVersionsNumberByNumber() {
        // Parts compare as numbers, and 10 > 9, so 1.10.0 is newer even though it sorts lower as
        // text.
        assertTrue(UpdateChecker.compareVersions("1.10.0", "1.9.1") > 0)
        // A leading v is ignored and a missing part counts as 0, so v1.2 equals 1.2.0.
        assertEquals(0, UpdateChecker.compareVersions("v1.2", "1.2.0"))
        // Whatever the -1 suffix adds, 1.2.0-1 does not count as newer than 1.2.1.
        assertFalse(UpdateChecker.compareVersions("1.2.0-1", "1.2.1") > 0)
    }
}
