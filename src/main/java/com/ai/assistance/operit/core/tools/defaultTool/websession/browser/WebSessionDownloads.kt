/*
 * Runs the browser's file downloads and keeps their records. enqueue picks a free file name,
 * records the download as running and calls start, which sends an OkHttp call on an IO coroutine
 * and streams the body to disk. Each status or progress change goes through set and update, which
 * replace the whole list and rewrite downloads.json under one lock. Open calls sit in calls so
 * that pause, cancel and delete can abort them.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.browser

import android.webkit.URLUtil
import com.ai.assistance.operit.core.tools.defaultTool.websession.keepUnreadableCopy
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/** One download the browser's WebView asked for; [status] is one of the STATUS_ constants. */
@Serializable
data class WebSessionDownload(
        val id: String,
        val url: String,
        val fileName: String,
        val mimeType: String? = null,
        val filePath: String,
        val status: String,
        val downloadedBytes: Long = 0,
        val totalBytes: Long = -1,
        val error: String? = null,
        val userAgent: String? = null,
        val createdAt: Long
) {
    companion object {
        const val STATUS_RUNNING = "running"
        const val STATUS_PAUSED = "paused"
        const val STATUS_COMPLETED = "completed"
        const val STATUS_FAILED = "failed"
        const val STATUS_CANCELLED = "cancelled"
    }
}

/** Downloads files into [dir] with OkHttp and keeps their records in dir/downloads.json. */
class WebSessionDownloadManager(private val dir: File, private val client: OkHttpClient = OkHttpClient()) {
    private val json = Json { ignoreUnknownKeys = true }
    private val recordFile = File(dir, "downloads.json")
    private val calls = ConcurrentHashMap<String, Call>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A saved download cannot still be transferring after a restart, so a running record loads as
     * paused and resume can continue from its partial file.
     */
    private val _downloads = MutableStateFlow(
            runCatching { json.decodeFromString(ListSerializer(WebSessionDownload.serializer()), recordFile.readText()) }
                    .onFailure { recordFile.keepUnreadableCopy() }
                    .getOrDefault(emptyList())
                    .map { if (it.status == WebSessionDownload.STATUS_RUNNING) it.copy(status = WebSessionDownload.STATUS_PAUSED) else it })
    val downloads: StateFlow<List<WebSessionDownload>> = _downloads

    fun get(id: String): WebSessionDownload? = _downloads.value.firstOrNull { it.id == id }

    /** Records a download request of the WebView and starts it. */
    fun enqueue(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?): WebSessionDownload {
        dir.mkdirs()
        val name = URLUtil.guessFileName(url, contentDisposition, mimeType)
        var file = File(dir, name)
        var n = 1
        // Adds a counter until no file on disk and no record uses the path: if report.pdf is
        // taken, the next tries are report (1).pdf and then report (2).pdf, and a name with no
        // dot, such as data, becomes data (1).
        while (file.exists() || _downloads.value.any { it.filePath == file.path }) {
            file = File(dir, name.substringBeforeLast('.') + " (${n++})" + (if ('.' in name) "." + name.substringAfterLast('.') else ""))
        }
        val record = WebSessionDownload(UUID.randomUUID().toString(), url, file.name, mimeType, file.path,
                WebSessionDownload.STATUS_RUNNING, userAgent = userAgent, createdAt = System.currentTimeMillis())
        // The record must be in the list before start runs, because start looks it up by id.
        update { it + record }
        start(record.id, resume = false)
        return record
    }

    fun pause(id: String) = stop(id, WebSessionDownload.STATUS_PAUSED)

    fun resume(id: String) {
        if (get(id)?.status == WebSessionDownload.STATUS_PAUSED) start(id, resume = true)
    }

    fun cancel(id: String) {
        stop(id, WebSessionDownload.STATUS_CANCELLED)
        get(id)?.let { File(it.filePath).delete() }
    }

    /**
     * Restarts from byte zero whatever the status is, and the partial file is removed.
     */
    fun retry(id: String) = start(id, resume = false)

    fun delete(id: String, deleteFile: Boolean) {
        // Because the call is cancelled first, the coroutine's catch sees isCanceled and does not
        // mark the download failed.
        calls.remove(id)?.cancel()
        val record = get(id) ?: return
        update { list -> list.filter { it.id != id } }
        if (deleteFile) File(record.filePath).delete()
    }

    private fun stop(id: String, status: String) {
        val record = get(id) ?: return
        // Completed, failed and cancelled downloads stay as they are. The status is written before
        // the call is cancelled, so the IOException the transfer then gets is not recorded as a
        // failure.
        if (record.status != WebSessionDownload.STATUS_RUNNING && record.status != WebSessionDownload.STATUS_PAUSED) return
        set(id) { it.copy(status = status) }
        calls.remove(id)?.cancel()
    }

    private fun start(id: String, resume: Boolean) {
        val record = get(id) ?: return
        val file = File(record.filePath)
        // Example: a paused download whose file holds 1048576 bytes resumes with offset 1048576
        // and the header Range: bytes=1048576-. A fresh start or a missing file gives offset 0,
        // and the old file is deleted.
        val offset = if (resume && file.exists()) file.length() else 0L
        if (offset == 0L) file.delete()
        set(id) { it.copy(status = WebSessionDownload.STATUS_RUNNING, downloadedBytes = offset, error = null) }
        // A URL the builder rejects marks the download failed, and no call is made.
        val request = runCatching { Request.Builder().url(record.url).apply {
            record.userAgent?.let { header("User-Agent", it) }
            if (offset > 0) header("Range", "bytes=$offset-")
        }.build() }.getOrElse { e ->
            set(id) { it.copy(status = WebSessionDownload.STATUS_FAILED, error = e.message ?: e.javaClass.simpleName) }
            return
        }
        val call = client.newCall(request)
        // The call is registered before the launch, so a pause sent at once can already cancel it.
        calls[id] = call
        scope.launch {
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    // Only a 206 reply continues the file. A 200 reply to a range request carries
                    // the whole body, so done restarts at 0 and the file is overwritten.
                    val append = offset > 0 && response.code == 206
                    var done = if (append) offset else 0L
                    // contentLength is -1 when the size is unknown. Otherwise the total is the
                    // offset plus the rest, for example 1048576 + 2000000 = 3048576.
                    val length = response.body!!.contentLength()
                    set(id) { it.copy(downloadedBytes = done, totalBytes = if (length >= 0) done + length else -1) }
                    var lastUpdate = 0L
                    response.body!!.byteStream().use { input ->
                        FileOutputStream(file, append).use { out ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                done += read
                                val now = System.currentTimeMillis()
                                // Progress is published at most about every 200 ms, because each
                                // set rewrites downloads.json.
                                if (now - lastUpdate > 200) {
                                    lastUpdate = now
                                    val bytes = done
                                    set(id) { it.copy(downloadedBytes = bytes) }
                                }
                            }
                        }
                    }
                    val bytes = done
                    set(id) { it.copy(status = WebSessionDownload.STATUS_COMPLETED, downloadedBytes = bytes, totalBytes = bytes) }
                }
            } catch (e: IOException) {
                // A pause or cancel has already set the status; any other stop is a failure.
                if (!call.isCanceled()) set(id) { it.copy(status = WebSessionDownload.STATUS_FAILED, error = e.message ?: e.javaClass.simpleName) }
            } finally {
                // The entry is removed only if it still holds this call, so a newer call that a
                // retry registered for the same id stays.
                calls.remove(id, call)
            }
        }
    }

    private fun set(id: String, change: (WebSessionDownload) -> WebSessionDownload) =
            update { list -> list.map { if (it.id == id) change(it) else it } }

    /**
     * Progress from IO coroutines and user actions both read, change and write the list; the lock
     * stops one change from overwriting another.
     */
    @Synchronized
    private fun update(change: (List<WebSessionDownload>) -> List<WebSessionDownload>) {
        val next = change(_downloads.value)
        _downloads.value = next
        dir.mkdirs()
        recordFile.writeText(json.encodeToString(ListSerializer(WebSessionDownload.serializer()), next))
    }
}
