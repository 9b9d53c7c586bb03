/*
 * Tests WebSessionBrowser by calling its host callbacks as the browser UI would, then checking
 * tabs, history, bookmarks, userscripts and downloads. A local HttpServer serves a userscript, a
 * 100,000-byte file and a 404 response. Robolectric's WebView shadow does not navigate on its own,
 * so the tests push history entries and fire the page-load callbacks themselves. waitFor polls
 * while idling the main looper, for work that finishes in the background, such as fetching a
 * userscript or downloading. Browser state is stored through the context, so a new
 * WebSessionBrowser(context) sees the history and bookmarks left by an earlier one.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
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

@RunWith(RobolectricTestRunner::class)
class WebSessionBrowserTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: HttpServer
    /**
     * This is a getter, so the port is read only after startServer has bound the server.
     */
    private val base get() = "http://localhost:${server.address.port}"
    private val script = """
        // ==UserScript==
        // @name        Demo
        // @version     1.2
        // @match       https://example.org/*
        // ==/UserScript==
        GM_log('hi');
    """.trimIndent()

    @Before
    fun startServer() {
        // Port 0 picks a free port; base reads the actual port.
        server = HttpServer.create(InetSocketAddress(0), 0)
        server.createContext("/demo.user.js") { ex -> respond(ex, 200, script.toByteArray()) }
        // The body is 100,000 bytes, with values running 0 to 255 and repeating as toByte wraps
        // them; the download test checks the length.
        server.createContext("/file.bin") { ex -> respond(ex, 200, ByteArray(100_000) { it.toByte() }) }
        server.createContext("/missing.bin") { ex -> respond(ex, 404, ByteArray(0)) }
        server.start()
    }

    private fun respond(ex: com.sun.net.httpserver.HttpExchange, code: Int, body: ByteArray) {
        // An empty body is sent with length -1, meaning no body; otherwise a fixed length is
        // declared.
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    @After
    fun stopServer() = server.stop(0)

    private fun waitFor(condition: () -> Boolean) {
        // Up to 200 rounds of about 50 ms each give roughly ten seconds before the test fails.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is checked after idling, so callbacks posted to the main thread have
            // run before it is read.
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met in time")
    }

    @Test
    fun navigateBackForwardAndHistoryThroughTheCallbacks() {
        val browser = WebSessionBrowser(context)
        val callbacks = browser.host.callbacks
        callbacks.onNavigate("https://example.org/a")
        val tab = browser.currentTab!!
        val web = shadowOf(tab.webView)
        web.pushEntryToHistory("https://example.org/a") // the shadow keeps the back/forward list the tests give it
        web.performSuccessfulPageLoadClientCallbacks() // later loads report page start/finish
        callbacks.onNavigate("example.org/b")
        web.pushEntryToHistory("https://example.org/b")
        callbacks.onNavigate("https://example.org/c")
        web.pushEntryToHistory("https://example.org/c")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://example.org/c", tab.url)
        // History lists the newest entry first. The /a page is absent because the page-load
        // callbacks were switched on only after it.
        assertEquals(listOf("https://example.org/c", "https://example.org/b"), browser.history.map { it.url })

        // Two steps back from /c reach /a, which leaves a forward entry available.
        callbacks.onBack()
        callbacks.onBack()
        assertEquals("https://example.org/a", tab.url)
        assertTrue(tab.canGoForward)
        callbacks.onForward()
        assertEquals("https://example.org/b", tab.url)
        // Session history lists a, b, c in that order, so index 2 selects /c, and only that entry
        // is marked current.
        callbacks.onSelectSessionHistory(2)
        assertEquals("https://example.org/c", tab.url)
        assertEquals(listOf(false, false, true), browser.sessionHistory().map { it.isCurrent })

        // The current page is bookmarked with the title "C".
        callbacks.onToggleBookmark(tab.url, "C")
        // History and bookmarks are kept for the next browser; clearing empties the history only.
        val next = WebSessionBrowser(context)
        // A fresh browser reads the two saved history entries and the bookmark.
        assertEquals(2, next.history.size)
        assertTrue(next.isBookmarked("https://example.org/c"))
        next.onClearHistory()
        // Clearing through the second browser empties the stored history, so a third browser sees
        // none.
        assertEquals(0, WebSessionBrowser(context).history.size)
        // Text with spaces goes to the search address setting (a localhost URL by default).
        callbacks.onNavigate("two words")
        // The spaces in the text are encoded as "+" and the result is appended to the default
        // search address.
        assertEquals(WebSessionBrowser.DEFAULT_SEARCH_URL + "two+words", tab.webView.url)
    }

    @Test
    fun userscriptInstalledFromUrlIsListedInjectedToggledAndDeleted() = runBlocking {
        val browser = WebSessionBrowser(context)
        val callbacks = browser.host.callbacks
        // The script is fetched in the background, so the test waits until a pending install
        // appears.
        callbacks.onInstallUserscriptFromUrl("$base/demo.user.js")
        waitFor { browser.pendingUserscriptInstall != null }
        assertEquals("Demo", browser.pendingUserscriptInstall!!.name)
        // Confirming moves the pending script into the installed list.
        callbacks.onConfirmUserscriptInstall()
        val item = browser.userscripts.listInstalledScripts().single()
        assertEquals(listOf("https://example.org/*"), item.matches)
        assertEquals("$base/demo.user.js", item.sourceUrl)

        // A matching page gets the script when it finishes loading.
        callbacks.onNavigate("https://example.org/x")
        // With the page-load callbacks on, loading /y finishes a page, and the matching script is
        // injected there.
        shadowOf(browser.currentTab!!.webView).performSuccessfulPageLoadClientCallbacks()
        callbacks.onNavigate("https://example.org/y")
        shadowOf(Looper.getMainLooper()).idle()
        // The first emission of the recent-logs flow is read; its first entry must come from /y.
        assertEquals("https://example.org/y", browser.userscripts.observeRecentLogs(5).first().first().pageUrl)

        callbacks.onSetUserscriptEnabled(item.id, false)
        assertFalse(browser.userscripts.listInstalledScripts().single().enabled)
        // A disabled script is left out of the payload even for a matching URL.
        assertTrue(browser.userscripts.bootstrapPayload("https://example.org/y").scripts.isEmpty())
        callbacks.onSetUserscriptEnabled(item.id, true)
        assertEquals(1, browser.userscripts.bootstrapPayload("https://example.org/y").scripts.size)
        callbacks.onDeleteUserscript(item.id)
        assertTrue(browser.userscripts.listInstalledScripts().isEmpty())
    }

    @Test
    fun downloadRecordCompletesFailsOnHttpErrorAndIsDeletedWithItsFile() {
        val browser = WebSessionBrowser(context)
        val downloads = browser.downloads
        // The first download gives a filename through Content-Disposition; the second gives none.
        val ok = downloads.enqueue("$base/file.bin", null, "attachment; filename=\"file.bin\"", "application/octet-stream")
        val missing = downloads.enqueue("$base/missing.bin", null, null, "application/octet-stream")
        // Both downloads run in the background, so the test waits until one completes and the
        // other fails.
        waitFor { downloads.get(ok.id)?.status == WebSessionDownload.STATUS_COMPLETED && downloads.get(missing.id)?.status == WebSessionDownload.STATUS_FAILED }
        val done = downloads.get(ok.id)!!
        // Both the file on disk and the recorded byte count must equal the 100,000 bytes served.
        assertEquals(100_000L, File(done.filePath).length())
        assertEquals(100_000L, done.downloadedBytes)
        assertEquals("HTTP 404", downloads.get(missing.id)!!.error)

        // The true flag deletes the downloaded file along with its record.
        browser.host.callbacks.onDeleteDownload(ok.id, true)
        assertFalse(File(done.filePath).exists())
        // A new manager over the same folder reads the saved records, and only the failed download
        // is left.
        assertEquals(listOf(missing.id), WebSessionDownloadManager(File(done.filePath).parentFile!!).downloads.value.map { it.id })
    }

    @Test
    fun downloadOfABlobUrlIsRecordedAsFailed() {
        val downloads = WebSessionBrowser(context).downloads
        val record = downloads.enqueue("blob:https://example.org/5f2c", null, null, "application/pdf")
        // The record is read right after enqueue with no waiting, so a blob: URL is marked failed
        // at once.
        assertEquals(WebSessionDownload.STATUS_FAILED, downloads.get(record.id)!!.status)
    }
}
