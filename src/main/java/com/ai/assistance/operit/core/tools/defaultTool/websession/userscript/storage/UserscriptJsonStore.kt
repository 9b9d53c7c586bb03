/*
 * Keeps userscripts with their resources in one JSON file and their logs in another, each mirrored
 * by a StateFlow. Both are loaded once at construction. After that, every change goes through
 * update or updateLogs, which transform the current value, write the file and only then publish
 * the new value.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import com.ai.assistance.operit.core.tools.defaultTool.websession.keepUnreadableCopy
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The defaults let records that lack these fields still decode.
 */
@Serializable
data class UserscriptEntity(
        val id: Long,
        val name: String,
        val version: String = "",
        val description: String = "",
        val code: String,
        val enabled: Boolean = true,
        val matches: List<String> = emptyList(),
        val sourceUrl: String? = null,
        val runAt: String = "document-end",
        val createdAt: Long,
        val updatedAt: Long
)

@Serializable
data class UserscriptResourceEntity(
        val userscriptId: Long,
        val resourceKey: String,
        val url: String,
        val text: String? = null
)

@Serializable
data class UserscriptLogEntity(
        val id: Long,
        val userscriptId: Long,
        val level: String,
        val message: String,
        val pageUrl: String? = null,
        val createdAt: Long
)

/** Userscripts, their resources and logs, kept as JSON files in one folder. */
class UserscriptJsonStore(private val dir: File) {
    /**
     * nextId is stored apart from the scripts list and is not worked out from it.
     */
    @Serializable
    data class StoreState(
            val scripts: List<UserscriptEntity> = emptyList(),
            val resources: List<UserscriptResourceEntity> = emptyList(),
            val nextId: Long = 1
    )

    /** Logs, newest first. */
    @Serializable
    data class LogState(val logs: List<UserscriptLogEntity> = emptyList(), val nextId: Long = 1)

    /**
     * encodeDefaults writes fields such as nextId even when they equal their defaults.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val storeFile = File(dir, "userscripts.json")
    private val logFile = File(dir, "userscript_logs.json")

    private val _state = MutableStateFlow(read(storeFile) { json.decodeFromString<StoreState>(it) } ?: StoreState())
    private val _logs = MutableStateFlow(read(logFile) { json.decodeFromString<LogState>(it) } ?: LogState())

    val state: StateFlow<StoreState> = _state
    val logState: StateFlow<LogState> = _logs

    /**
     * A missing file gives null without any copy. A file that fails to parse is passed to
     * keepUnreadableCopy, and the caller then falls back to an empty state.
     */
    private fun <T> read(file: File, parse: (String) -> T): T? = runCatching { if (file.isFile) parse(file.readText()) else null }.getOrElse {
        file.keepUnreadableCopy()
        null
    }

    /**
     * The file is written before the new value is published, so if writeText throws, observers
     * keep the old state. The transform runs under the lock, so it can read and advance nextId
     * without another update running in between.
     */
    @Synchronized
    fun update(transform: (StoreState) -> StoreState): StoreState {
        val next = transform(_state.value)
        dir.mkdirs()
        storeFile.writeText(json.encodeToString(StoreState.serializer(), next))
        _state.value = next
        return next
    }

    @Synchronized
    fun updateLogs(transform: (LogState) -> LogState) {
        val next = transform(_logs.value)
        dir.mkdirs()
        logFile.writeText(json.encodeToString(LogState.serializer(), next))
        _logs.value = next
    }
}
