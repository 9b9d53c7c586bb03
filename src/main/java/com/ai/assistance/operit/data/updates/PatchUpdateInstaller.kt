/*
 * Fetches an update file for the app, directly or through URL-prefix mirrors, checks it, and can
 * open an APK in the system installer. selectFastestMirrorKeyWithProgress probes each source on
 * the meta URL and picks a key. downloadAndPreparePatchUpdateInternal walks the sources starting
 * from a given key, and for each one downloadFrom reads the JSON meta, writes the file into the
 * cache's updates folder and checks its size and SHA-256. The file comes as parallel byte ranges
 * when its size is known and a HEAD request advertises byte ranges, or else as one stream.
 * Progress goes out through the onEvent callback, and the OkHttp client and mirror map are shared
 * by every call.
 */
package com.ai.assistance.operit.data.updates

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Update download: picks the fastest download mirror, downloads the update's meta file and the
 * update file (in 6 parallel byte ranges when the server allows), checks size and SHA-256.
 * The meta file is JSON: {"fileName", "size", "sha256"}. Mirrors are URL prefixes put in front
 * of the GitHub URL ([mirrorPrefixes]); "GitHub" is the URL itself.
 */
object PatchUpdateInstaller {

    /**
     * downloadFrom reports DOWNLOADING_META, DOWNLOADING_PATCH, VERIFYING and READY in that order;
     * the selector sends SELECTING_MIRROR once per probed source.
     */
    enum class Stage { SELECTING_MIRROR, DOWNLOADING_META, DOWNLOADING_PATCH, VERIFYING, READY }

    sealed class ProgressEvent {
        data class StageChanged(val stage: Stage, val message: String) : ProgressEvent()
        data class MirrorSelected(val key: String) : ProgressEvent()
        data class DownloadProgress(
            val item: String,
            val downloadedBytes: Long,
            val totalBytes: Long,
            val speedBytesPerSecond: Long
        ) : ProgressEvent()
    }

    data class MirrorProbeSummary(
        val ok: Boolean,
        val latencyMs: Long?,
        val bytesPerSec: Long?,
        val error: String?
    )

    /**
     * Key of the direct source: mirrorUrl leaves the URL unchanged for it as long as
     * mirrorPrefixes has no entry under this name.
     */
    const val GITHUB_KEY = "GitHub"

    /** Mirror name -> URL prefix. */
    @Volatile var mirrorPrefixes: Map<String, String> = emptyMap()

    /**
     * Shared with UpdateManager for the release check; the read timeout applies to each read, so a
     * long download does not fail while bytes keep arriving.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Plain concatenation: with prefix "P" stored under key "K", mirrorUrl("K", u) is "P" + u; a
     * key with no prefix, such as the direct one, gives u itself.
     */
    fun mirrorUrl(key: String, url: String): String =
        mirrorPrefixes[key]?.let { it + url } ?: url

    /** Downloads the update through the fastest mirror; returns the verified file. */
    suspend fun downloadAndPreparePatchUpdate(
        context: Context,
        patchUrl: String,
        metaUrl: String,
        onEvent: (ProgressEvent) -> Unit
    ): File = downloadAndPreparePatchUpdateWithProgress(context, patchUrl, metaUrl, onEvent)

    /** Downloads the update through the given mirror. */
    suspend fun downloadAndPreparePatchUpdate(
        context: Context,
        patchUrl: String,
        metaUrl: String,
        mirrorKey: String,
        onEvent: (ProgressEvent) -> Unit
    ): File = downloadAndPreparePatchUpdateWithProgressUsingMirror(context, patchUrl, metaUrl, mirrorKey, onEvent)

    /** Probes every mirror on the meta URL; the one answering fastest wins (GitHub when none does). */
    suspend fun selectFastestMirrorKeyWithProgress(
        patchUrl: String,
        metaUrl: String,
        onEvent: (ProgressEvent) -> Unit
    ): String = withContext(Dispatchers.IO) {
        // The direct source is always probed first, then the mirrors in the map's key order.
        val keys = listOf(GITHUB_KEY) + mirrorPrefixes.keys
        // Every key reports its latency or error as a SELECTING_MIRROR event, failures included;
        // only successful probes take part in the choice.
        keys.mapNotNull { key ->
            val probe = probe(mirrorUrl(key, metaUrl))
            onEvent(ProgressEvent.StageChanged(Stage.SELECTING_MIRROR, "$key: ${probe.latencyMs ?: probe.error}"))
            // latencyMs is set whenever ok is true, so the MAX_VALUE fallback is never the one
            // compared; the lowest latency wins, ties go to the earlier key, and with no success
            // the direct source is used.
            if (probe.ok) key to (probe.latencyMs ?: Long.MAX_VALUE) else null
        }.minByOrNull { it.second }?.first ?: GITHUB_KEY
    }

    /** Time to fetch the URL (without reading the body). */
    fun probe(url: String): MirrorProbeSummary {
        val start = System.currentTimeMillis()
        return try {
            // execute returns once the response headers arrive, so the latency covers connecting
            // and the time to the first answer, not the body; use closes the response unread.
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val latency = System.currentTimeMillis() - start
                // A non-2xx answer still records its latency but counts as failed, so the selector
                // skips it.
                if (response.isSuccessful) MirrorProbeSummary(true, latency, null, null)
                else MirrorProbeSummary(false, latency, null, "HTTP ${response.code}")
            }
        } catch (e: Exception) {
            // Network errors leave latency null; the error text falls back to the exception class
            // name when there is no message.
            MirrorProbeSummary(false, null, null, e.message ?: e.javaClass.simpleName)
        }
    }

    /** Tries the initial mirror, then the others; each attempt downloads meta (from the original URL, through the mirror when that fails), then the file. */
    suspend fun downloadAndPreparePatchUpdateInternal(
        context: Context,
        patchUrl: String,
        metaUrl: String,
        initialMirrorKey: String,
        onEvent: (ProgressEvent) -> Unit
    ): File {
        // Example: initial key "A" with mirrors A and B gives the order A, direct, B; distinct
        // drops the repeated A.
        val order = (listOf(initialMirrorKey, GITHUB_KEY) + mirrorPrefixes.keys).distinct()
        // The first mirror's error is reported; it says most about the chosen source.
        var firstError: Exception? = null
        for (key in order) {
            try {
                // A success returns at once; any exception, including a size or SHA-256 mismatch,
                // moves on to the next source.
                return downloadFrom(context, mirrorUrl(key, patchUrl), metaUrl, mirrorUrl(key, metaUrl), onEvent)
            } catch (e: Exception) {
                if (firstError == null) firstError = e
            }
        }
        throw firstError ?: IllegalStateException("No download source")
    }

    private suspend fun downloadFrom(
        context: Context,
        patchUrl: String,
        metaUrl: String,
        mirrorMetaUrl: String,
        onEvent: (ProgressEvent) -> Unit
    ): File = withContext(Dispatchers.IO) {
        onEvent(ProgressEvent.StageChanged(Stage.DOWNLOADING_META, metaUrl))
        // The meta is read from the unprefixed URL first; only when that fails and the mirror URL
        // differs is the mirror copy tried, and its failure propagates. For the direct source both
        // URLs are equal, so the first error is rethrown.
        val meta = runCatching { downloadMeta(metaUrl) }.getOrElse { if (mirrorMetaUrl == metaUrl) throw it else downloadMeta(mirrorMetaUrl) }
        // A missing size gives -1, which turns off both the ranged download and the size check; a
        // missing or blank sha256 skips the hash check.
        val size = meta.optLong("size", -1L)
        val sha256 = meta.optString("sha256", "")
        // The name falls back to the last path segment of the download URL, then to a fixed name
        // when that is blank too.
        val name = meta.optString("fileName", "").ifBlank { patchUrl.substringAfterLast('/').ifBlank { "update.bin" } }
        val dir = File(context.cacheDir, "updates").apply { mkdirs() }
        // File(name).name keeps only the last path component, so a fileName such as "a/b/x.patch"
        // is written as updates/x.patch inside the cache folder.
        val out = File(dir, File(name).name)
        // Removes a copy left by an earlier run or a failed source before writing.
        out.delete()

        onEvent(ProgressEvent.StageChanged(Stage.DOWNLOADING_PATCH, patchUrl))
        val downloaded = AtomicLong(0L)
        // Ranged mode needs a positive size and a HEAD answer advertising byte ranges; otherwise
        // the file comes as one stream.
        if (size > 0 && supportsRanges(patchUrl)) {
            // Pre-sizing the file to its full length lets each range be written at its own offset,
            // independent of the others.
            RandomAccessFile(out, "rw").use { it.setLength(size) }
            // coroutineScope returns only after every coroutine started in it has finished, so
            // verification never runs on a partly written file, and a failure inside surfaces
            // here.
            coroutineScope {
                downloadToFileMultiThread(this, size, AtomicBoolean(false), downloaded, onEvent, name, patchUrl, out)
            }
        } else {
            client.newCall(Request.Builder().url(patchUrl).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("Download failed: HTTP ${response.code}")
                // copyTo writes the body as it arrives; no DownloadProgress is sent on this path.
                out.outputStream().use { response.body!!.byteStream().copyTo(it) }
            }
        }

        onEvent(ProgressEvent.StageChanged(Stage.VERIFYING, name))
        // Only checked for a known size; a mismatch throws but leaves the file in place, while a
        // hash mismatch below deletes it.
        if (size > 0 && out.length() != size) throw IllegalStateException("Size mismatch: ${out.length()} != $size")
        // Compared case-insensitively because sha256 yields lowercase hex while the meta may use
        // either case.
        if (sha256.isNotBlank() && !sha256(out).equals(sha256, ignoreCase = true)) {
            out.delete()
            throw IllegalStateException("SHA-256 mismatch")
        }
        onEvent(ProgressEvent.StageChanged(Stage.READY, out.absolutePath))
        out
    }

    private fun downloadMeta(url: String): JSONObject =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("Meta download failed: HTTP ${response.code}")
            JSONObject(response.body?.string().orEmpty())
        }

    private fun supportsRanges(url: String): Boolean =
        runCatching {
            client.newCall(Request.Builder().url(url).head().build()).execute().use {
                it.isSuccessful && it.header("Accept-Ranges")?.contains("bytes") == true
            }
        }.getOrDefault(false)

    /** Splits [0, totalBytes) into up to [partCount] inclusive ranges. */
    fun splitRanges(totalBytes: Long, partCount: Int): List<Pair<Long, Long>> {
        // Zero or negative sizes give no ranges.
        if (totalBytes <= 0) return emptyList()
        // The part count is kept between 1 and the byte count, so 2 bytes asked in 6 parts gives 2
        // parts.
        val parts = partCount.coerceIn(1, totalBytes.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
        // Ceiling division: every part but the last has exactly size bytes.
        val size = (totalBytes + parts - 1) / parts
        // Example: 10 bytes in 3 parts gives size 4 and ranges 0-3, 4-7, 8-9. The filter drops
        // ranges starting past the end: 5 bytes in 4 parts gives size 2 and 0-1, 2-3, 4-4, while
        // the fourth range 6..4 is removed, so fewer ranges than parts can come back.
        return (0 until parts).map { i -> i * size to minOf(totalBytes, (i + 1) * size) - 1 }.filter { it.first <= it.second }
    }

    /** Downloads bytes [start, end] into [out] at the same offset. */
    fun downloadRangeToFile(url: String, out: File, start: Long, end: Long, downloadedBytes: AtomicLong) {
        // Bounds are inclusive, matching splitRanges, so the range start..end carries end - start
        // + 1 bytes.
        val request = Request.Builder().url(url).header("Range", "bytes=$start-$end").build()
        // Only 206 Partial Content is accepted; a server ignoring Range answers 200 with the whole
        // file, which would land at the wrong offset.
        client.newCall(request).execute().use { response ->
            if (response.code != 206) throw IllegalStateException("Range request failed: HTTP ${response.code}")
            // Each call opens its own RandomAccessFile, so parallel ranges do not share a file
            // pointer.
            RandomAccessFile(out, "rw").use { file ->
                file.seek(start)
                val buffer = ByteArray(64 * 1024)
                val input = response.body!!.byteStream()
                var remaining = end - start + 1
                while (remaining > 0) {
                    // Reads never ask for more than the bytes still owed, so extra data from the
                    // server cannot spill into the next range.
                    val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                    // A stream ending before the range is full is an error rather than a short
                    // write.
                    if (read < 0) throw IllegalStateException("Range $start-$end ended early")
                    file.write(buffer, 0, read)
                    remaining -= read
                    // The counter may be shared by all ranges, so it then holds the running total
                    // for the whole file.
                    downloadedBytes.addAndGet(read.toLong())
                }
            }
        }
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // "%02x" renders each byte as two lowercase hex digits, so the 32-byte digest becomes 64
        // characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Opens the system installer for the downloaded APK. */
    fun installApk(context: Context, apk: File) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Android refuses file:// URIs across apps; the app's FileProvider hands out a readable content:// one.
            setDataAndType(FileProvider.getUriForFile(context, context.packageName + ".fileprovider", apk), "application/vnd.android.package-archive")
            // NEW_TASK lets this start from a non-Activity context; the read grant lets the
            // installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }
}
