/*
 * Runs the update flow against a local HTTP server started before each test and stopped after it.
 * One endpoint returns release JSON naming v99.0.0 with an APK asset; the other serves the APK
 * bytes. The UI test points UpdateManager at this server, walks from the drawer to About, then
 * checks, downloads, verifies the saved bytes and inspects the install intent. The second test
 * calls UpdateManager directly for a failing URL, an up-to-date version and version comparison.
 */
package com.ai.assistance.operit.ui.features.about

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ai.assistance.operit.data.updates.UpdateManager
import com.ai.assistance.operit.data.updates.UpdateStatus
import com.ai.assistance.operit.ui.main.MainActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    // Stand-in release server on this machine: latest release JSON and its APK.
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    /**
     * Each byte is its index truncated to a byte, giving 200,000 bytes. A download of any other
     * length fails the contentEquals check.
     */
    private val apk = ByteArray(200_000) { it.toByte() }

    @Before
    fun startServer() {
        // The base URL is built per request from the bound port, so the JSON's links point back at
        // this same server.
        server.createContext("/releases/latest") { exchange ->
            val base = "http://localhost:${server.address.port}"
            val body = """{"tag_name":"v99.0.0","html_url":"$base/release","body":"Faster",
                "assets":[{"name":"app.apk","browser_download_url":"$base/app.apk"}]}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/app.apk") { exchange ->
            if (exchange.requestMethod == "HEAD") {
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            } else {
                exchange.sendResponseHeaders(200, apk.size.toLong())
                exchange.responseBody.use { it.write(apk) }
            }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * Polls for up to 15 s, advancing the test clock 100 ms per check, until a node's text
     * contains the given string.
     */
    private fun waitForText(text: String) {
        composeRule.waitUntil(15_000) {
            composeRule.mainClock.advanceTimeBy(100)
            composeRule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    // From the drawer, check for updates on the stand-in server, pick the in-app
    // update, let the source dialog choose, and the APK downloads ready to install.
    @Test
    fun checkAndDownloadUpdateFromTheAboutScreen() {
        UpdateManager.getInstance(composeRule.activity).releaseUrl =
            "http://localhost:${server.address.port}/releases/latest"
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.waitForIdle()
        // About is the drawer's last item: scroll the drawer list to it.
        val lists = composeRule.onAllNodes(hasScrollToKeyAction())
        // Lists without an "about" key throw on scrollToKey; runCatching ignores those failures so
        // every list can be tried.
        for (i in lists.fetchSemanticsNodes().indices) {
            runCatching { lists[i].performScrollToKey("about") }
        }
        composeRule.onNode(hasText("About") and hasClickAction()).performClick()
        // Advancing the clock lets the navigation to About settle before its buttons are looked
        // up.
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText("Check for updates").performClick()
        // The dialog shows 99.0.0 without the tag's leading "v".
        waitForText("New version 99.0.0 available")
        composeRule.onNodeWithText("Download update").performClick()
        composeRule.onNodeWithText("Update in app").performClick()
        composeRule.onNodeWithText("Auto select").performClick()
        waitForText("Update ready to install")
        // The download is saved under cacheDir/updates using the asset name app.apk.
        val file = composeRule.activity.cacheDir.resolve("updates/app.apk")
        assertTrue(file.readBytes().contentEquals(apk))
        // Install hands the APK to the installer through the app's FileProvider, readable.
        composeRule.onNodeWithText("Install").performClick()
        // nextStartedActivity returns the intent started by Install. Its data must be a content
        // URI for the updates path, and it must grant read permission.
        val intent = Shadows.shadowOf(composeRule.activity).nextStartedActivity
        assertEquals("content://com.ai.assistance.operit.fileprovider/updates/app.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val info = composeRule.activity.packageManager.getPackageInfo(composeRule.activity.packageName, PackageManager.GET_PERMISSIONS)
        assertTrue(Manifest.permission.REQUEST_INSTALL_PACKAGES in info.requestedPermissions!!)
    }

    @Test
    fun failedCheckAndVersionOrder() = runBlocking {
        val manager = UpdateManager.getInstance(composeRule.activity)
        manager.releaseUrl = "http://localhost:${server.address.port}/missing"
        // No context is registered for /missing, so the server answers 404 and the check returns
        // Error.
        assertTrue(manager.checkForUpdates("1.0") is UpdateStatus.Error)
        manager.releaseUrl = "http://localhost:${server.address.port}/releases/latest"
        // The current version equals the release version, so the result is UpToDate.
        assertTrue(manager.checkForUpdates("99.0.0") is UpdateStatus.UpToDate)
        // A result above zero means the first version is newer. Here 1.10.0 outranks v1.9.3, even
        // though plain string order would put "1.1" before "1.9".
        assertTrue(UpdateManager.compareVersions("1.10.0", "v1.9.3") > 0)
    }
}
