/*
 * Runs a fixed list of shell commands through AndroidShellExecutor and saves each run as a JSON
 * record in private SharedPreferences. run executes the commands in order, joins their output into
 * one transcript, marks the run successful only when every command succeeded, and puts the record
 * at the front of the stored log, which keeps at most 50 entries. records reads the log back in
 * that order.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.processlimit

import android.content.Context
import com.ai.assistance.operit.core.tools.system.AndroidShellExecutor
import org.json.JSONArray
import org.json.JSONObject

/** One run of the remover: what was done, when, whether every command succeeded, and its output. */
data class ProcessLimitRecord(
    val timestamp: Long,
    val operation: String,
    val success: Boolean,
    val output: String
)

/**
 * Lifts (or restores) Android's limit on child ("phantom") processes, which kills terminal and
 * background tools, through the privileged shell; each run is kept as a record, newest first.
 */
class ProcessLimitRemover(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("process_limit_remover", Context.MODE_PRIVATE)

    fun records(): List<ProcessLimitRecord> {
        // A missing key reads as an empty array; optString lets a record without output read as
        // empty.
        val array = JSONArray(prefs.getString(KEY_RECORDS, "[]"))
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            ProcessLimitRecord(o.getLong("timestamp"), o.getString("operation"), o.getBoolean("success"), o.optString("output"))
        }
    }

    suspend fun removeLimit(): ProcessLimitRecord = run(OPERATION_REMOVE, REMOVE_COMMANDS)

    suspend fun restoreLimit(): ProcessLimitRecord = run(OPERATION_RESTORE, RESTORE_COMMANDS)

    private suspend fun run(operation: String, commands: List<String>): ProcessLimitRecord {
        // Commands run one after another, and a failing one does not stop the rest.
        val results = commands.map { it to AndroidShellExecutor.executeShellCommand(it) }
        // Each block is "$ " and the command, then its non-blank stdout and stderr; with both
        // blank the exit code stands in, e.g. "(exit 0)".
        val output = results.joinToString("\n") { (command, r) ->
            "$ $command\n" + listOf(r.stdout, r.stderr).filter { it.isNotBlank() }.joinToString("\n").ifBlank { "(exit ${r.exitCode})" }
        }
        val record = ProcessLimitRecord(System.currentTimeMillis(), operation, results.all { it.second.success }, output)
        // Re-reads the stored log and puts the new record first, so past 50 entries the oldest
        // falls off.
        val kept = (listOf(record) + records()).take(MAX_RECORDS)
        val array = JSONArray(kept.map {
            JSONObject().put("timestamp", it.timestamp).put("operation", it.operation).put("success", it.success).put("output", it.output)
        })
        // apply writes to disk in the background; the record is returned without waiting for it.
        prefs.edit().putString(KEY_RECORDS, array.toString()).apply()
        return record
    }

    companion object {
        const val OPERATION_REMOVE = "remove"
        const val OPERATION_RESTORE = "restore"
        private const val KEY_RECORDS = "records"
        private const val MAX_RECORDS = 50

        /**
         * Turns off device_config syncing, raises max_phantom_processes to Int.MAX_VALUE and turns
         * off phantom-process monitoring.
         */
        val REMOVE_COMMANDS = listOf(
            "device_config set_sync_disabled_for_tests persistent",
            "device_config put activity_manager max_phantom_processes 2147483647",
            "settings put global settings_enable_monitor_phantom_procs false"
        )
        /**
         * Undoes the same three steps, setting the maximum back to 32.
         */
        val RESTORE_COMMANDS = listOf(
            "device_config set_sync_disabled_for_tests none",
            "device_config put activity_manager max_phantom_processes 32",
            "settings put global settings_enable_monitor_phantom_procs true"
        )
    }
}
