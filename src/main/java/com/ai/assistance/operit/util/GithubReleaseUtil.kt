/*
 * Checks release mirror URLs concurrently with HEAD requests. It reports for each whether it
 * answered, its latency, or the error.
 */
package com.ai.assistance.operit.util

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** Release downloads: which of the mirror URLs answer, and how fast. */
object GithubReleaseUtil {
    /**
     * Applies separately to connecting and to reading, so one probe can take longer than this.
     */
    private const val TIMEOUT_MS = 8000

    data class ProbeResult(val ok: Boolean, val latencyMs: Long?, val error: String?, val bytesPerSec: Long? = null)

    /** Probes every URL at once (HEAD request); the results keep the keys of [urls]. */
    suspend fun probeMirrorUrls(urls: Map<String, String>): Map<String, ProbeResult> = coroutineScope {
        /**
         * One IO coroutine per entry; coroutineScope returns only after all probes finish.
         */
        urls.map { (name, url) -> async(Dispatchers.IO) { name to probe(url) } }
            .awaitAll()
            .toMap()
    }

    private suspend fun probe(url: String): ProbeResult = withContext(Dispatchers.IO) {
        // The latency covers connecting, any redirects and the response headers.
        val start = System.currentTimeMillis()
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "HEAD"
                connection.instanceFollowRedirects = true
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                val code = connection.responseCode
                val latency = System.currentTimeMillis() - start
                // Codes 2xx and 3xx count as reachable.
                if (code in 200..399) {
                    ProbeResult(true, latency, null)
                } else {
                    ProbeResult(false, latency, "HTTP $code")
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // No latency is given when the request threw.
            ProbeResult(false, null, e.message ?: e.javaClass.simpleName)
        }
    }
}
