/*
 * Per-package state lives in three concurrent maps keyed by package name. log and countExecution
 * feed those maps, snapshot copies them out together with a memory figure the caller supplies, and
 * clear drops all three for one package.
 */
package com.ai.assistance.operit.core.tools.packTool

import com.ai.assistance.operit.core.tools.javascript.QuickJsMemoryUsage
import java.util.concurrent.ConcurrentHashMap

/** Keeps, per tool package, a bounded log of script runs (calls, console output, errors). */
class ToolPkgRuntimeMonitor {
    data class LogEntry(val timestamp: Long, val level: String, val source: String, val message: String)

    data class Snapshot(
            val packageName: String = "",
            val entries: List<LogEntry> = emptyList(),
            val memoryUsage: QuickJsMemoryUsage? = null,
            val executionCount: Int = 0,
            val errorCount: Int = 0
    )

    /**
     * Each deque is locked by synchronizing on the deque itself, both when writing and when
     * copying it out, because ArrayDeque has no locking of its own.
     */
    private val logs = ConcurrentHashMap<String, ArrayDeque<LogEntry>>()
    private val executions = ConcurrentHashMap<String, Int>()
    private val errors = ConcurrentHashMap<String, Int>()

    fun log(packageName: String, level: String, source: String, message: String) {
        val queue = logs.getOrPut(packageName) { ArrayDeque() }
        synchronized(queue) {
            queue.addLast(LogEntry(System.currentTimeMillis(), level, source, message))
            // Trims from the oldest end: with MAX_ENTRIES at 500, adding a 501st entry drops the
            // first one.
            while (queue.size > MAX_ENTRIES) queue.removeFirst()
        }
        /**
         * Only the exact text "error" counts. This count keeps growing when old error entries fall
         * out of the log, and only clear resets it.
         */
        if (level == "error") errors.merge(packageName, 1, Int::plus)
    }

    fun countExecution(packageName: String) {
        executions.merge(packageName, 1, Int::plus)
    }

    fun snapshot(packageName: String, memoryUsage: QuickJsMemoryUsage?): Snapshot {
        // The copy is taken under the deque's lock so that a concurrent log call cannot change the
        // list while it is being read; an unknown package gives an empty list and zero counts.
        val entries = logs[packageName]?.let { synchronized(it) { it.toList() } }.orEmpty()
        return Snapshot(packageName, entries, memoryUsage, executions[packageName] ?: 0, errors[packageName] ?: 0)
    }

    fun clear(packageName: String) {
        logs.remove(packageName)
        errors.remove(packageName)
        executions.remove(packageName)
    }

    companion object {
        const val MAX_ENTRIES = 500
    }
}
