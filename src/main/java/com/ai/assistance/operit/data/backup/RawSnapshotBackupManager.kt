package com.ai.assistance.operit.data.backup

import android.content.Context
import android.net.Uri
import com.ai.assistance.operit.data.db.ChatDatabase
import com.ai.assistance.operit.data.db.ObjectBoxManager
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Raw snapshot backup: the app's whole data folder (files, external files, shared preferences,
 * DataStore files, databases) zipped into one file, and restored from such a zip.
 * Zip layout: files/, external/, shared_prefs/, datastore/, databases/.
 */
object RawSnapshotBackupManager {

    data class SnapshotOptions(
        val includeExternalFiles: Boolean = true,
        val outputDir: File? = null
    )

    enum class ExportProgress {
        PREPARING, SCANNING_FILES, ZIPPING_FILES, ZIPPING_EXTERNAL_FILES, ZIPPING_DATASTORE,
        ZIPPING_SHARED_PREFS, ZIPPING_DATABASES, FINALIZING
    }

    enum class RestoreProgress {
        PREPARING, READING_ZIP, EXTRACTING, REPLACING_FILES, REPLACING_EXTERNAL_FILES,
        REPLACING_SHARED_PREFS, REPLACING_DATASTORE, REPLACING_DATABASES, FINALIZING
    }

    /** One export progress report; [percent] is the internal or the external zipping progress. */
    data class ExportProgressInfo(
        val stage: ExportProgress,
        val externalProgressPercent: Int? = null,
        val filesTotalCount: Int? = null,
        val internalProgressPercent: Int? = null
    ) {
        val percent: Int? get() = internalProgressPercent ?: externalProgressPercent
        val scannedFiles: Int? get() = filesTotalCount
    }

    internal const val FILES = "files/"
    internal const val EXTERNAL = "external/"
    internal const val SHARED_PREFS = "shared_prefs/"
    internal const val DATASTORE = "datastore/"
    internal const val DATABASES = "databases/"

    /** Writes a snapshot zip (by default into Downloads/Operit/raw_snapshot) and returns it. */
    suspend fun exportToBackupDir(
        context: Context,
        options: SnapshotOptions = SnapshotOptions(),
        onEvent: ((ExportProgressInfo) -> Unit)? = null
    ): File = exportToBackupDirWithDatabaseAccess(options, context, onEvent)

    /** Replaces the app's data with the snapshot's; the app must restart afterwards. */
    suspend fun restoreFromBackupUri(
        context: Context,
        uri: Uri,
        onProgress: ((RestoreProgress) -> Unit)? = null
    ) {
        reportRestorePreparing(onProgress)
        val input = context.contentResolver.openInputStream(uri)
            ?: throw IllegalArgumentException("Cannot open $uri")
        restoreFromStream(context, input, onProgress)
    }

    internal suspend fun restoreFromStream(
        context: Context,
        input: InputStream,
        onProgress: ((RestoreProgress) -> Unit)?
    ) = withContext(Dispatchers.IO) {
        val dataDir = dataDir(context)
        val staging = File(context.cacheDir, "raw_snapshot_restore").apply { deleteRecursively(); mkdirs() }
        try {
            reportRestoreReadingZip(onProgress)
            var entries = 0
            ZipInputStream(input.buffered()).use { zip ->
                reportRestoreExtracting(onProgress)
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val target = File(staging, entry.name)
                    // Entries may not leave the staging folder.
                    if (!target.canonicalPath.startsWith(staging.canonicalPath + File.separator)) {
                        throw SecurityException("Invalid entry in snapshot: ${entry.name}")
                    }
                    if (entry.isDirectory) target.mkdirs() else {
                        target.parentFile?.mkdirs()
                        target.outputStream().use { zip.copyTo(it) }
                        entries++
                    }
                }
            }
            if (entries == 0) throw IllegalArgumentException("The snapshot is empty")
            // Open stores would keep writing their old state over the restored files.
            ChatDatabase.closeInstance()
            ObjectBoxManager.closeAll()

            reportRestoreReplacingFiles(onProgress)
            replace(File(staging, FILES), context.filesDir, keep = setOf("datastore"))
            reportRestoreReplacingExternalFiles(onProgress)
            context.getExternalFilesDir(null)?.let { replace(File(staging, EXTERNAL), it) }
            reportRestoreReplacingSharedPrefs(onProgress)
            replace(File(staging, SHARED_PREFS), File(dataDir, "shared_prefs"))
            onProgress?.invoke(RestoreProgress.REPLACING_DATASTORE)
            replace(File(staging, DATASTORE), File(context.filesDir, "datastore"))
            onProgress?.invoke(RestoreProgress.REPLACING_DATABASES)
            replace(File(staging, DATABASES), File(dataDir, "databases"))
            reportRestoreFinalizing(onProgress)
        } finally {
            staging.deleteRecursively()
        }
    }

    /** Replaces [target]'s content by [source]'s when the snapshot has that part. */
    private fun replace(source: File, target: File, keep: Set<String> = emptySet()) {
        if (!source.isDirectory) return
        target.mkdirs()
        target.listFiles()?.filter { it.name !in keep }?.forEach { it.deleteRecursively() }
        source.copyRecursively(target, overwrite = true)
    }

    internal fun dataDir(context: Context): File = context.filesDir.parentFile ?: context.filesDir

    internal fun newSnapshotFile(options: SnapshotOptions): File {
        val dir = (options.outputDir ?: OperitBackupDirs.rawSnapshotDir()).apply { mkdirs() }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return File(dir, "raw_snapshot_$stamp.zip")
    }
}

/**
 * The export itself (run while the token database is held): scans the folders, then zips each
 * part, reporting every stage.
 */
suspend fun exportToBackupDirBlock(
    options: RawSnapshotBackupManager.SnapshotOptions,
    context: Context,
    onProgress: ((RawSnapshotBackupManager.ExportProgressInfo) -> Unit)?
): File = withContext(Dispatchers.IO) {
    notifyPreparing(onProgress)
    val dataDir = RawSnapshotBackupManager.dataDir(context)
    val datastoreDir = File(context.filesDir, "datastore")
    val externalDir = if (options.includeExternalFiles) context.getExternalFilesDir(null) else null

    notifyScanningStarted(onProgress)
    val internalFiles = context.filesDir.walkTopDown()
        .onEnter { it != datastoreDir }
        .filter { it.isFile }.toList()
    notifyScanningTotal(onProgress, internalFiles.size)

    val output = RawSnapshotBackupManager.newSnapshotFile(options)
    val partial = File(output.parentFile, output.name + ".part")
    try {
    ZipOutputStream(partial.outputStream().buffered()).use { zip ->
        fun add(file: File, root: File, prefix: String) {
            zip.putNextEntry(ZipEntry(prefix + file.relativeTo(root).invariantSeparatorsPath))
            file.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
        }
        fun addTree(root: File, prefix: String) {
            if (root.isDirectory) root.walkTopDown().filter { it.isFile && it != partial }.forEach { add(it, root, prefix) }
        }

        notifyZippingStarted(onProgress)
        internalFiles.forEachIndexed { index, file ->
            add(file, context.filesDir, RawSnapshotBackupManager.FILES)
            onProgress?.invoke(
                RawSnapshotBackupManager.ExportProgressInfo(
                    RawSnapshotBackupManager.ExportProgress.ZIPPING_FILES,
                    internalProgressPercent = (index + 1) * 100 / internalFiles.size
                )
            )
        }
        notifyZippingComplete(onProgress)

        if (externalDir != null) {
            notifyZippingExternalStarted(onProgress)
            addTree(externalDir, RawSnapshotBackupManager.EXTERNAL)
            notifyZippingExternalComplete(onProgress)
        }
        notifyZippingSharedPrefs(onProgress)
        addTree(File(dataDir, "shared_prefs"), RawSnapshotBackupManager.SHARED_PREFS)
        notifyZippingDatastore(onProgress)
        addTree(datastoreDir, RawSnapshotBackupManager.DATASTORE)
        reportZippingDatabases(onProgress)
        addTree(File(dataDir, "databases"), RawSnapshotBackupManager.DATABASES)
    }
    reportFinalizingExport(onProgress)
    if (!partial.renameTo(output)) throw IllegalStateException("Cannot write ${output.absolutePath}")
    } catch (e: Throwable) {
        partial.delete()
        throw e
    }
    output
}
