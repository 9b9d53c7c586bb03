package com.ai.assistance.operit.terminal.data

/** 终端整体状态：所有会话及当前会话 */
data class TerminalState(
    val sessions: List<TerminalSessionData> = emptyList(),
    val currentSessionId: String? = null
) {
    val currentSession: TerminalSessionData?
        get() = sessions.firstOrNull { it.id == currentSessionId }
}
