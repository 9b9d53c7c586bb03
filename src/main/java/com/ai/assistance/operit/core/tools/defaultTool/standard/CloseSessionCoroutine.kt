/*
 * Closes the terminal session named by the tool's session_id parameter and reports the outcome as
 * a ToolResult. The id goes to the shared Terminal instance. Then every name-to-id entry that
 * points at it is dropped from the executor's shared map, so later lookups by name no longer find
 * the closed session. Errors other than cancellation become a failed result.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.core.tools.TerminalSessionCloseResultData
import com.ai.assistance.operit.core.tools.system.Terminal
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.CancellationException

internal suspend fun closeSessionCoroutine(
    tool: AITool,
    executor: StandardTerminalCommandExecutor
): ToolResult {
    val sessionId = tool.parameters.find { it.name == "session_id" }?.value

    return try {
        // A null, empty or whitespace-only id skips the close and returns a failed result with the
        // missing-id message.
        if (!sessionId.isNullOrBlank()) {
            // 使用Terminal系统关闭会话
            val terminal = Terminal.getInstance(executor.context)
            terminal.closeSession(sessionId)

            // 清理映射关系
            StandardTerminalCommandExecutor.sessionNameToIdMap.entries.removeIf { it.value == sessionId }

            val result = TerminalSessionCloseResultData(
                sessionId = sessionId,
                success = true,
                message = executor.context.getString(R.string.terminal_session_closed, sessionId)
            )
            ToolResult(toolName = tool.name, success = true, result = result)
        } else {
            ToolResult(toolName = tool.name, success = false, result = StringResultData(""), error = executor.context.getString(R.string.terminal_error_missing_session_id))
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the caller's coroutine still stops, because the general
        // catch below would otherwise swallow it.
        throw e
    } catch (e: Exception) {
        AppLogger.e(executor.TAG, "关闭终端会话时出错", e)
        ToolResult(
            toolName = tool.name,
            success = false,
            result = StringResultData(""),
            error = executor.context.getString(R.string.terminal_error_close_session, sessionId, e.message ?: "")
        )
    }
}
