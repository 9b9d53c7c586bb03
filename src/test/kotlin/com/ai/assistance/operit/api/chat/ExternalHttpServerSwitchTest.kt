package com.ai.assistance.operit.api.chat

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ExternalHttpApiPreferences
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExternalHttpServerSwitchTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Returns the response code, or null when the connection fails. The 500 ms connect timeout
     * keeps each poll short.
     */
    private fun health(port: Int): Int? = runCatching {
        (URL("http://127.0.0.1:$port/api/health").openConnection() as HttpURLConnection).run {
            connectTimeout = 500
            responseCode
        }
    }.getOrNull()

    /**
     * Checks every 100 ms for up to 15 s. It returns false instead of failing, so each caller's
     * assertTrue supplies the message.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun theSettingStartsAndStopsTheWebChatServerOfTheService() {
        // Binding port 0 gets a free port from the system. The socket is closed right away so that
        // the server can take the port.
        val port = ServerSocket(0).use { it.localPort }
        val preferences = ExternalHttpApiPreferences.getInstance(context)
        // Port and switch are saved before the service is built.
        runBlocking {
            preferences.savePort(port)
            preferences.saveEnabled(true)
        }
        val controller = Robolectric.buildService(AIForegroundService::class.java).create().startCommand(0, 1)
        try {
            assertTrue("server did not start", waitFor { health(port) == 200 })
            runBlocking { preferences.saveEnabled(false) }
            assertTrue("server did not stop", waitFor { health(port) == null })
        } finally {
            // Destroying the service and turning the setting off in finally keeps the server from
            // listening on after a failed assertion.
            controller.destroy()
            runBlocking { preferences.saveEnabled(false) }
        }
        // After destroy, nothing answers on the port.
        assertEquals(null, health(port))
    }
}
