/*
 * Runs a local HTTP server that serves an update meta JSON and a 200,000-byte payload, answers
 * HEAD requests and single byte ranges, and returns 404 for anything under "/dead/". `start`
 * points the installer's global `mirrorPrefixes` at a "Dead" mirror under that path, and `stop`
 * clears it, so mirror failure and fallback can be exercised. The tests download through
 * `PatchUpdateInstaller.downloadAndPreparePatchUpdate` and compare bytes or lengths. They also
 * make the meta file report a wrong checksum and check `splitRanges` directly.
 */
package com.ai.assistance.operit.data.updates

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PatchUpdateInstallerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The bytes vary with their position, so a range written at the wrong offset changes the file
     * and fails the byte comparison.
     */
    private val payload = ByteArray(200_000) { (it % 251).toByte() }
    /**
     * Lowercase hex SHA-256 of the payload, served in the meta file until a test replaces
     * `metaSha`.
     */
    private val sha = MessageDigest.getInstance("SHA-256").digest(payload).joinToString("") { "%02x".format(it) }
    /**
     * Port 0 lets the system choose a free port; `base` is built from the real port after the
     * server starts.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    /**
     * Mutable, and read on every meta request, so a test can corrupt the checksum after the first
     * download.
     */
    private var metaSha = sha
    private lateinit var base: String

    @Before
    fun start() {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            // "/dead/..." is a mirror that answers nothing useful.
            val body: ByteArray? = when {
                path.startsWith("/dead/") -> null
                // The meta JSON is rebuilt on each request, so it always carries the current
                // `metaSha` and the payload's true size.
                path.endsWith("/update.json") -> """{"fileName":"app.apk","size":${payload.size},"sha256":"$metaSha"}""".toByteArray()
                path.endsWith("/app.apk") -> payload
                else -> null
            }
            // A length of -1 sends headers with no body.
            if (body == null) { ex.sendResponseHeaders(404, -1); ex.close(); return@createContext }
            ex.responseHeaders.add("Accept-Ranges", "bytes")
            val range = ex.requestHeaders.getFirst("Range")
            // HEAD gets only status 200 and the Accept-Ranges header, which is enough for a probe
            // to see that the path exists and ranges are allowed.
            if (ex.requestMethod == "HEAD") { ex.sendResponseHeaders(200, -1); ex.close(); return@createContext }
            if (range != null) {
                // Only the "bytes=start-end" form with both ends given is parsed. The end is
                // inclusive, so "bytes=0-3" returns 4 bytes through `copyOfRange(0, 4)`.
                val (s, e) = range.removePrefix("bytes=").split("-").map { it.toInt() }
                val slice = body.copyOfRange(s, e + 1)
                ex.sendResponseHeaders(206, slice.size.toLong()); ex.responseBody.use { it.write(slice) }
            } else {
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
        }
        // A pool of 8 threads lets the parallel range requests be served at the same time rather
        // than one after another.
        server.executor = java.util.concurrent.Executors.newFixedThreadPool(8)
        server.start()
        base = "http://localhost:${server.address.port}"
        // Any URL built on this prefix lands under "/dead/", so the "Dead" mirror always answers
        // 404.
        PatchUpdateInstaller.mirrorPrefixes = mapOf("Dead" to "$base/dead/?u=")
    }

    @After
    fun stop() {
        server.stop(0)
        PatchUpdateInstaller.mirrorPrefixes = emptyMap()
    }

    // Mirror selection, then a 6-range parallel download checked against the meta file.
    @Test
    fun picksWorkingMirrorAndDownloadsInRanges() = runTest {
        val events = mutableListOf<PatchUpdateInstaller.ProgressEvent>()
        // Arguments are the payload URL and the meta URL. No mirror name is given here, and every
        // progress event is recorded for the check below.
        val file = PatchUpdateInstaller.downloadAndPreparePatchUpdate(
            context, "$base/rel/app.apk", "$base/rel/update.json"
        ) { events.add(it) }
        assertArrayEquals(payload, file.readBytes())
        // Without a named mirror, the test expects a `MirrorSelected("GitHub")` event.
        assertTrue(PatchUpdateInstaller.ProgressEvent.MirrorSelected("GitHub") in events)
    }

    @Test
    fun failingMirrorFallsBackAndBadChecksumFails() = runTest {
        // The "Dead" mirror is asked for by name. Because it only returns 404s, the full-length
        // file proves the download fell back to a working source.
        val file = PatchUpdateInstaller.downloadAndPreparePatchUpdate(
            context, "$base/rel/app.apk", "$base/rel/update.json", "Dead"
        ) {}
        assertEquals(payload.size.toLong(), file.length())
        // From here on the meta file reports a checksum the payload cannot match.
        metaSha = "00"
        val result = runCatching {
            PatchUpdateInstaller.downloadAndPreparePatchUpdate(context, "$base/rel/app.apk", "$base/rel/update.json", "GitHub") {}
        }
        assertTrue(result.exceptionOrNull()?.message.orEmpty().contains("SHA-256"))
        // 10 bytes in 3 inclusive ranges give sizes 4, 4 and 2: each range takes the rounded-up
        // share of 4, and the last range takes what is left.
        assertEquals(listOf(0L to 3L, 4L to 7L, 8L to 9L), PatchUpdateInstaller.splitRanges(10, 3))
    }
}
