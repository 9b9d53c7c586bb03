/*
 * Manages MNN model downloads through one shared instance per application context. fetchModelList
 * records each model's size in knownSizes, and downloadModel and getDownloadState use those sizes
 * for progress when a response gives no length. downloadModel streams into model.mnn.part and
 * registers its coroutine Job in jobs, so a second call for the same model returns at once. It
 * renames the part file to model.mnn only after the whole body is read. pauseDownload and
 * deleteModel reach a running download through pauseRequested and jobs, and every state change is
 * published in downloadStates.
 */
package com.ai.assistance.operit.data.mnn

import android.content.Context
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * Lists the MNN models offered by the model host (setting [baseUrl], this machine by default),
 * downloads one into `files/models/mnn/<name>/model.mnn`, pauses (the partial file is kept and a
 * new download resumes it with a Range request) and deletes downloaded models. [downloadStates]
 * holds each model's state.
 */
class MnnModelDownloadManager private constructor(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * A read may stall up to 60 seconds before the call fails; no whole-call timeout is set, so a
     * large model can take as long as it needs.
     */
    private val client = OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build()
    /**
     * Holds the downloading coroutine's Job for each model being downloaded; it blocks a second
     * download of the same model and lets deleteModel cancel the first.
     */
    private val jobs = ConcurrentHashMap<String, Job>()
    /**
     * Holds the models whose download should stop at the next buffer read; the flag is cleared
     * when a new download of that model starts.
     */
    private val pauseRequested = ConcurrentHashMap.newKeySet<String>()
    private val _downloadStates = MutableStateFlow<Map<String, DownloadState>>(emptyMap())
    val downloadStates: StateFlow<Map<String, DownloadState>> = _downloadStates.asStateFlow()
    /**
     * Holds each model's total byte size, taken from the model list or from a response length; it
     * turns a partial file's length into progress.
     */
    private val knownSizes = ConcurrentHashMap<String, Long>()

    /** Downloads started from the screen run here, so they outlive the screen. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Base URL of the model host; the list is `<baseUrl>models.json`. */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
        set(value) = prefs.edit().putString(KEY_BASE_URL, if (value.endsWith("/")) value else "$value/").apply()

    val modelsDir: File get() = File(appContext.filesDir, "models/mnn")

    fun getModelDir(modelName: String): File = File(modelsDir, modelName)

    fun getModelFile(modelName: String): File = File(getModelDir(modelName), MODEL_FILE)

    /**
     * Only the renamed final file counts; a partial download is stored as model.mnn.part.
     */
    fun isModelDownloaded(modelName: String): Boolean = getModelFile(modelName).isFile

    /** The state shown for a model: a finished file counts as completed, a partial one as paused. */
    fun getDownloadState(modelName: String): DownloadState {
        // A state already published in downloadStates takes precedence over what the files show.
        _downloadStates.value[modelName]?.let { return it }
        if (isModelDownloaded(modelName)) return DownloadState.Completed
        val part = File(getModelDir(modelName), PART_FILE)
        val size = knownSizes[modelName] ?: 0L
        // Example: a 300 MB part of a 1200 MB model gives Paused(0.25); a part file whose total
        // size is unknown reads as NotStarted.
        return if (part.isFile && size > 0) DownloadState.Paused(part.length().toFloat() / size) else DownloadState.NotStarted
    }

    /**
     * runCatching turns any network, HTTP or JSON error into a failed Result instead of throwing
     * it.
     */
    suspend fun fetchModelList(): Result<List<MnnModel>> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder().url(baseUrl + "models.json").build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val array = JSONArray(response.body?.string().orEmpty())
                (0 until array.length()).map { i ->
                    val o = array.getJSONObject(i)
                    // When the downloadUrls array is missing, the model gets an empty URL list.
                    val urls = o.optJSONArray("downloadUrls")
                    MnnModel(
                        modelName = o.getString("modelName"),
                        description = o.optString("description"),
                        sizeBytes = o.optLong("sizeBytes"),
                        downloadUrls = (0 until (urls?.length() ?: 0)).map { j -> urls!!.getString(j) }
                    ).also { m -> if (m.sizeBytes > 0) knownSizes[m.modelName] = m.sizeBytes }
                }
            }
        }
    }

    /** Downloads (or resumes) a model from [downloadUrl]; returns when it is complete, paused or failed. */
    suspend fun downloadModel(modelName: String, downloadUrl: String) {
        // Returns at once when the model is already downloading or already finished.
        if (jobs.containsKey(modelName) || isModelDownloaded(modelName)) return
        // putIfAbsent closes the gap between the check above and registering the job: if another
        // call registered first, this call returns.
        coroutineContext[Job]?.let { if (jobs.putIfAbsent(modelName, it) != null) return }
        // Clears a pause flag left from an earlier run, so the new download is not stopped at its
        // first read.
        pauseRequested.remove(modelName)
        val dir = getModelDir(modelName).apply { mkdirs() }
        val part = File(dir, PART_FILE)
        var total = knownSizes[modelName] ?: 0L
        try {
            withContext(Dispatchers.IO) {
                // Resumes from the bytes already in the part file, or starts at 0 when there are
                // none.
                val start = part.length()
                setState(modelName, DownloadState.Downloading(progressOf(start, total)))
                val request = Request.Builder().url(downloadUrl)
                    .apply { if (start > 0) header("Range", "bytes=$start-") }.build()
                val call = client.newCall(request)
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body ?: throw IOException("Empty response body")
                    // Only a 206 reply honours the Range header; any other success rewrites the
                    // part file from byte 0. Example: a 1000-byte part that gets a 200 reply is
                    // overwritten from the start.
                    val append = response.code == 206
                    var written = if (append) start else 0L
                    // The total becomes the offset plus the remaining length: resuming at 1000
                    // bytes with a 4000-byte body gives 5000.
                    if (body.contentLength() > 0) total = written + body.contentLength()
                    FileOutputStream(part, append).use { out ->
                        val input = body.byteStream()
                        val buffer = ByteArray(8192)
                        var lastReport = 0L
                        while (true) {
                            // A pause is raised as a cancellation so that it leaves by the same
                            // path as a cancelled coroutine; the catch below tells the two apart.
                            if (pauseRequested.contains(modelName)) throw CancellationException("paused")
                            coroutineContext.ensureActive()
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            written += n
                            // Progress is published once per 64 KiB written, not on every 8 KiB
                            // read.
                            if (written - lastReport >= REPORT_STEP) {
                                lastReport = written
                                setState(modelName, DownloadState.Downloading(progressOf(written, total)))
                            }
                        }
                    }
                }
                // The final name appears only after the whole body is written, so
                // isModelDownloaded never sees a partial file.
                if (!part.renameTo(getModelFile(modelName))) throw IOException("Cannot move ${part.name}")
            }
            setState(modelName, DownloadState.Completed)
        } catch (e: CancellationException) {
            // When the model directory is gone, as after deleteModel, no Paused state is written.
            if (dir.exists()) setState(modelName, DownloadState.Paused(progressOf(part.length(), total)))
            // A pause is swallowed so the caller returns normally; any other cancellation is
            // rethrown.
            if (!pauseRequested.contains(modelName)) throw e
        } catch (e: Exception) {
            AppLogger.e(TAG, "Download of $modelName failed", e)
            setState(modelName, DownloadState.Failed(e.message ?: e.toString()))
        } finally {
            jobs.remove(modelName)
            // Keeps the learned size, so getDownloadState can show the progress of a paused
            // download later.
            if (total > 0) knownSizes[modelName] = total
        }
    }

    /** Stops a running download; the partial file stays for a resume. */
    fun pauseDownload(modelName: String) {
        // Does nothing when no download of the model is running.
        if (jobs.containsKey(modelName)) pauseRequested.add(modelName)
    }

    /** Stops any download of the model and removes its files. */
    fun deleteModel(modelName: String) {
        // The pause flag and the cancel both stop the copy loop at its next read. Removing the
        // state entry afterwards lets getDownloadState fall back to the files, which then read as
        // NotStarted.
        pauseDownload(modelName)
        jobs[modelName]?.cancel()
        getModelDir(modelName).deleteRecursively()
        _downloadStates.update { it - modelName }
    }

    private fun setState(modelName: String, state: DownloadState) {
        // update applies the change atomically to a new map, so concurrent downloads do not lose
        // each other's states.
        _downloadStates.update { it + (modelName to state) }
    }

    /**
     * Example: 3000 of 5000 bytes gives 0.6; an unknown total gives 0, and the result is clamped
     * to the range 0 to 1.
     */
    private fun progressOf(done: Long, total: Long): Float = if (total > 0) (done.toFloat() / total).coerceIn(0f, 1f) else 0f

    companion object {
        private const val TAG = "MnnModelDownloadManager"
        private const val PREFS_NAME = "mnn_model_download"
        private const val KEY_BASE_URL = "model_host_base_url"
        const val DEFAULT_BASE_URL = "http://localhost:8093/mnn/"
        const val MODEL_FILE = "model.mnn"
        private const val PART_FILE = "model.mnn.part"
        private const val REPORT_STEP = 64 * 1024L

        @Volatile private var instance: MnnModelDownloadManager? = null

        fun getInstance(context: Context): MnnModelDownloadManager =
            instance?.takeIf { it.appContext === context.applicationContext } ?: synchronized(this) {
                instance?.takeIf { it.appContext === context.applicationContext }
                    ?: MnnModelDownloadManager(context).also { instance = it }
            }
    }
}
