package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import java.io.OutputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Size and modification time of a backed-up file; equal stats mean the file is unchanged. */
@Serializable
data class FileStat(val size: Long, val lastModified: Long)

/**
 * Snapshots of a chat's workspace folder, taken before a message is sent, so a rollback or an
 * edit-and-resend can show what the AI changed since and put the folder back. File contents are
 * stored once by hash under the app's files folder; each snapshot is a [BackupManifest] named by
 * its time.
 */
class WorkspaceBackupManager private constructor(private val context: Context) {

    enum class ChangeType { ADDED, MODIFIED, DELETED }

    /** One file (path relative to the workspace) that differs from the snapshot. */
    data class WorkspaceFileChange(val path: String, val changeType: ChangeType)

    private val backupRoot = File(context.filesDir, "workspace_backups")
    private val json = Json { ignoreUnknownKeys = true }

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun hash(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).toHex()

    private fun hashFile(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        DigestInputStream(file.inputStream(), digest).use { it.copyTo(OutputStream.nullOutputStream()) }
        return digest.digest().toHex()
    }

    private fun workspaceDir(workspace: File): File =
        File(backupRoot, hash(workspace.canonicalPath.toByteArray()).take(16))

    private fun objectsDir(workspace: File) = File(workspaceDir(workspace), "objects")

    /** The workspace's files by relative path, without version-control and dependency folders. */
    private fun currentFiles(workspace: File): Map<String, File> =
        workspace.walkTopDown()
            .onEnter { it == workspace || it.name !in SKIPPED_DIRS }
            .filter { it.isFile }
            .associateBy { it.relativeTo(workspace).invariantSeparatorsPath }

    /** Takes a snapshot of [workspace] named [timestamp]. */
    @Synchronized
    fun createBackup(workspace: File, timestamp: Long = System.currentTimeMillis()): BackupManifest {
        val objects = objectsDir(workspace).apply { mkdirs() }
        val previous = findBackup(workspace, Long.MAX_VALUE)
        val files = mutableMapOf<String, String>()
        val stats = mutableMapOf<String, FileStat>()
        currentFiles(workspace).forEach { (path, file) ->
            val stat = FileStat(file.length(), file.lastModified())
            val known = previous?.files?.get(path)?.takeIf { previous.fileStats[path] == stat && File(objects, it).exists() }
            val fileHash = known ?: hashFile(file).also { h ->
                val target = File(objects, h)
                if (!target.exists()) file.copyTo(target)
            }
            files[path] = fileHash
            stats[path] = stat
        }
        val manifest = BackupManifest(timestamp, files, stats)
        File(workspaceDir(workspace), "$timestamp.json").writeText(json.encodeToString(BackupManifest.serializer(), manifest))
        return manifest
    }

    /** The latest snapshot taken at or before [timestamp], or null. */
    fun findBackup(workspace: File, timestamp: Long): BackupManifest? {
        val dir = workspaceDir(workspace)
        val best = dir.listFiles { f -> f.isFile && f.name.endsWith(".json") }.orEmpty()
            .mapNotNull { f -> f.name.removeSuffix(".json").toLongOrNull()?.let { it to f } }
            .filter { it.first <= timestamp }
            .maxByOrNull { it.first } ?: return null
        return runCatching { json.decodeFromString(BackupManifest.serializer(), best.second.readText()) }
            .onFailure { AppLogger.e(TAG, "读取工作区备份失败: ${best.second}", it) }
            .getOrNull()
    }

    /** What differs in [workspace] from the snapshot for [timestamp] (empty without one). */
    fun getChanges(workspace: File, timestamp: Long): List<WorkspaceFileChange> {
        val manifest = findBackup(workspace, timestamp) ?: return emptyList()
        val current = currentFiles(workspace)
        val changes = mutableListOf<WorkspaceFileChange>()
        current.forEach { (path, file) ->
            val backedUp = manifest.files[path]
            when {
                backedUp == null -> changes += WorkspaceFileChange(path, ChangeType.ADDED)
                manifest.fileStats[path] == FileStat(file.length(), file.lastModified()) -> Unit
                hashFile(file) != backedUp -> changes += WorkspaceFileChange(path, ChangeType.MODIFIED)
            }
        }
        manifest.files.keys.filter { it !in current }.forEach { changes += WorkspaceFileChange(it, ChangeType.DELETED) }
        return changes.sortedBy { it.path }
    }

    /** Puts [workspace] back to the snapshot for [timestamp]; false when there is none. */
    @Synchronized
    fun restoreBackup(workspace: File, timestamp: Long): Boolean {
        val manifest = findBackup(workspace, timestamp) ?: return false
        val objects = objectsDir(workspace)
        getChanges(workspace, timestamp).forEach { change ->
            val target = File(workspace, change.path)
            when (change.changeType) {
                ChangeType.ADDED -> target.delete()
                ChangeType.MODIFIED, ChangeType.DELETED -> {
                    target.parentFile?.mkdirs()
                    File(objects, manifest.files.getValue(change.path)).copyTo(target, overwrite = true)
                    manifest.fileStats[change.path]?.let { target.setLastModified(it.lastModified) }
                }
            }
        }
        // Folders left empty by removed files go too (the workspace itself stays).
        workspace.walkBottomUp()
            .onEnter { it == workspace || it.name !in SKIPPED_DIRS }
            .filter { it != workspace && it.isDirectory && it.name !in SKIPPED_DIRS && it.list().isNullOrEmpty() }
            .filter { dir -> manifest.files.keys.none { it.startsWith(dir.relativeTo(workspace).invariantSeparatorsPath + "/") } }
            .forEach { it.delete() }
        return true
    }

    companion object {
        private const val TAG = "WorkspaceBackupManager"
        private val SKIPPED_DIRS = setOf(".git", "node_modules")

        @Volatile private var instance: WorkspaceBackupManager? = null

        /** One manager per application (a new application, e.g. in a new test, gets a new one). */
        fun getInstance(context: Context): WorkspaceBackupManager {
            val app = context.applicationContext ?: context
            instance?.takeIf { it.context === app }?.let { return it }
            return synchronized(this) {
                instance?.takeIf { it.context === app } ?: WorkspaceBackupManager(app).also { instance = it }
            }
        }
    }
}
