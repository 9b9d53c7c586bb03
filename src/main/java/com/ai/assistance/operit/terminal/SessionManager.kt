package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalSessionData
import com.ai.assistance.operit.terminal.data.TerminalState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** A command waiting for, or running in, a session's shell. Silent ones are not shown on screen. */
data class QueuedCommand(val id: String, val command: String, val silent: Boolean = false)

/** What a live session holds besides its state: the shell, its read job and its command queue. */
class SessionRuntime(val terminalSession: TerminalSession, val pty: Pty) {
    val queue = ConcurrentLinkedQueue<QueuedCommand>()
    @Volatile var currentCommand: QueuedCommand? = null
    @Volatile var readJob: Job? = null
    /** Output held back while it may be the start of an end marker. */
    val pending = StringBuilder()
}

/** 会话管理：保存终端状态与每个会话的运行时对象 */
class SessionManager {
    private val _state = MutableStateFlow(TerminalState())
    val state: StateFlow<TerminalState> = _state.asStateFlow()
    val runtimes = ConcurrentHashMap<String, SessionRuntime>()

    fun getSession(id: String): TerminalSessionData? = _state.value.sessions.firstOrNull { it.id == id }

    fun addSession(session: TerminalSessionData) {
        _state.update { it.copy(sessions = it.sessions + session, currentSessionId = session.id) }
    }

    fun updateSession(id: String, transform: (TerminalSessionData) -> TerminalSessionData) {
        _state.update { st -> st.copy(sessions = st.sessions.map { if (it.id == id) transform(it) else it }) }
    }

    fun switchToSession(id: String) {
        _state.update { st -> if (st.sessions.any { it.id == id }) st.copy(currentSessionId = id) else st }
    }

    /** Removes a session; if it was current, its neighbour becomes current. */
    fun removeSession(id: String): TerminalSessionData? {
        var removed: TerminalSessionData? = null
        _state.update { st ->
            val index = st.sessions.indexOfFirst { it.id == id }
            if (index < 0) return@update st
            removed = st.sessions[index]
            val rest = st.sessions.filterIndexed { i, _ -> i != index }
            val current = if (st.currentSessionId == id) rest.getOrNull(index.coerceAtMost(rest.size - 1))?.id else st.currentSessionId
            st.copy(sessions = rest, currentSessionId = current)
        }
        runtimes.remove(id)
        return removed
    }
}
