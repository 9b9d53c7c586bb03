/*
 * Finds a terminal session whose title equals the session_name parameter, or creates one with that
 * name, and returns its id in a ToolResult. The lookup reads the current snapshot of the shared
 * Terminal state. Whether the session is found or created, the name-to-id pair is written to the
 * executor's shared map, overwriting any earlier id for that name. Failures other than
 * cancellation become a failed result carrying the exception message.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.core.tools.TerminalSessionCreationResultData
import com.ai.assistance.operit.core.tools.system.Terminal
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.CancellationException

internal suspend fun createOrGetSessionCoroutine(
    tool: AITool,
    executor: StandardTerminalCommandExecutor
): ToolResult {
    return try {
        val sessionName = tool.parameters.find { it.name == "session_name" }?.value
        
        // A missing or blank name returns early, before the terminal is touched or the map is
        // changed.
        if (sessionName.isNullOrBlank()) {
            return ToolResult(toolName = tool.name, success = false, result = StringResultData(""), error = executor.context.getString(R.string.terminal_error_missing_session_name))
        }

        // 使用Terminal系统创建或获取会话
        val terminal = Terminal.getInstance(executor.context)
        // If several sessions share this title, find returns the first one in the list, so
        // repeated calls keep returning it while it exists.
        val existingSession = terminal.terminalState.value.sessions.find { it.title == sessionName }
        
        if (existingSession != null) {
            // 会话已存在，返回现有会话信息
            // 缓存映射关系
            StandardTerminalCommandExecutor.sessionNameToIdMap[sessionName] = existingSession.id

            val sessionData = TerminalSessionCreationResultData(
                sessionId = existingSession.id,
                sessionName = sessionName,
                isNewSession = false
            )
            return ToolResult(toolName = tool.name, success = true, result = sessionData)
        }

        // 创建新会话
        val actualSessionId = terminal.createSession(sessionName)

        // 缓存映射关系
        StandardTerminalCommandExecutor.sessionNameToIdMap[sessionName] = actualSessionId

        val sessionData = TerminalSessionCreationResultData(
            sessionId = actualSessionId, // 返回实际的sessionId
            sessionName = sessionName,
            isNewSession = true
        )

        ToolResult(toolName = tool.name, success = true, result = sessionData)
    } catch (e: CancellationException) {
        // Cancellation must propagate, so it is rethrown before the general Exception handler can
        // turn it into a failed result.
        throw e
    } catch (e: Exception) {
        AppLogger.e(executor.TAG, "创建或获取终端会话时出错", e)
        ToolResult(
            toolName = tool.name,
            success = false,
            result = StringResultData(""),
            error = executor.context.getString(R.string.terminal_error_create_session, e.message ?: "")
        )
    }
}
