package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.core.tools.TerminalCommandResultData
import com.ai.assistance.operit.core.tools.TerminalSessionScreenResultData
import com.ai.assistance.operit.core.tools.system.Terminal
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.util.AppLogger
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

/** The AI's terminal tools: sessions by name, commands run in them, closing, screen snapshots. */
class StandardTerminalCommandExecutor(val context: Context) {
    val TAG = "TerminalCommandExecutor"

    suspend fun createOrGetSession(tool: AITool): ToolResult = createOrGetSessionCoroutine(tool, this)

    /** A session name given to create_or_get earlier stands for its session's id here too. */
    suspend fun closeSession(tool: AITool): ToolResult {
        val sessionId = resolveSessionId(tool) ?: return closeSessionCoroutine(tool, this)
        val parameters = tool.parameters.map { if (it.name == "session_id") it.copy(value = sessionId) else it }
        return closeSessionCoroutine(tool.copy(parameters = parameters), this)
    }

    /** A session id, or a name given to create_or_get earlier. */
    private fun resolveSessionId(tool: AITool): String? {
        val given = tool.parameters.find { it.name == "session_id" }?.value?.takeIf { it.isNotBlank() } ?: return null
        val terminal = Terminal.getInstance(context)
        return if (terminal.getSession(given) != null) given else sessionNameToIdMap[given] ?: given
    }

    /** Runs "command" in the session and gathers its output, waiting at most "timeout_ms". */
    suspend fun executeCommandInSession(tool: AITool): ToolResult {
        val command = tool.parameters.find { it.name == "command" }?.value
        val sessionId = resolveSessionId(tool)
        if (sessionId == null || command.isNullOrBlank()) {
            return ToolResult(tool.name, false, StringResultData(""), error = "Parameters session_id and command are required")
        }
        val terminal = Terminal.getInstance(context)
        if (terminal.getSession(sessionId) == null) {
            return ToolResult(tool.name, false, StringResultData(""), error = "No terminal session $sessionId")
        }
        val timeoutMs = tool.parameters.find { it.name == "timeout_ms" }?.value?.toLongOrNull() ?: DEFAULT_TIMEOUT_MS
        val completionOutput = Ref.ObjectRef<String>().apply { element = "" }
        val events = mutableListOf<String>()
        val exitCode = Ref.IntRef().apply { element = -1 }
        val hasCompleted = Ref.BooleanRef()
        return try {
            withTimeoutOrNull(timeoutMs) {
                executeCommandInSessionBlock(terminal.executeCommandFlow(sessionId, command), completionOutput, events, exitCode, hasCompleted)
            }
            val output = synchronized(events) { events.joinToString("") } + completionOutput.element
            ToolResult(
                tool.name,
                true,
                TerminalCommandResultData(sessionId, command, output, exitCode.element, timedOut = !hasCompleted.element)
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.e(TAG, "Error running command in terminal session", e)
            ToolResult(tool.name, false, StringResultData(""), error = "Command failed: ${e.message}")
        }
    }

    /** The visible screen of the session (its last rows). */
    fun getSessionScreen(tool: AITool): ToolResult {
        val sessionId = resolveSessionId(tool)
            ?: return ToolResult(tool.name, false, StringResultData(""), error = "Parameter session_id is required")
        val session = Terminal.getInstance(context).getSession(sessionId)
            ?: return ToolResult(tool.name, false, StringResultData(""), error = "No terminal session $sessionId")
        val parser = session.ansiParser
        return ToolResult(
            tool.name,
            true,
            TerminalSessionScreenResultData(sessionId, parser.rows, parser.cols, parser.getScreenContent())
        )
    }

    companion object {
        private const val DEFAULT_TIMEOUT_MS = 60_000L

        /** Session names the AI used, to the ids of their sessions. */
        val sessionNameToIdMap: MutableMap<String, String> = ConcurrentHashMap()
    }
}
