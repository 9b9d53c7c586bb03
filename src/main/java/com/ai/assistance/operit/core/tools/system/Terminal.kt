package com.ai.assistance.operit.core.tools.system

import android.content.Context
import com.ai.assistance.operit.terminal.CommandExecutionEvent
import com.ai.assistance.operit.terminal.TerminalManager
import com.ai.assistance.operit.terminal.data.TerminalSessionData
import com.ai.assistance.operit.terminal.data.TerminalState
import com.ai.assistance.operit.terminal.ui.SessionCommandFilterFlow
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.transformWhile

/**
 * The terminal as the AI tools see it: the app's one [TerminalManager], so sessions the AI opens
 * show up as tabs of the terminal screen and the other way round.
 */
class Terminal private constructor(context: Context) {

    private val manager = TerminalManager.getInstance(context)

    val terminalState: StateFlow<TerminalState> get() = manager.terminalState

    /** Creates a session titled [name] and returns its id. */
    suspend fun createSession(name: String): String = manager.createSession(name)

    suspend fun closeSession(sessionId: String) = manager.closeSession(sessionId)

    fun getSession(sessionId: String): TerminalSessionData? =
        terminalState.value.sessions.find { it.id == sessionId }

    /**
     * Runs [command] in the session; the flow carries its output chunks and ends after the
     * completion event. The command is sent only once the flow listens, so no output is lost.
     */
    fun executeCommandFlow(sessionId: String, command: String): Flow<CommandExecutionEvent> {
        val commandId = UUID.randomUUID().toString()
        val events = manager.commandExecutionEvents.onSubscription {
            manager.sendCommandToSession(sessionId, command, commandId)
        }
        return SessionCommandFilterFlow(events, sessionId, commandId).transformWhile { event ->
            emit(event)
            !event.isCompleted
        }
    }

    companion object {
        @Volatile
        private var instance: Terminal? = null

        fun getInstance(context: Context): Terminal =
            instance ?: synchronized(this) { instance ?: Terminal(context).also { instance = it } }
    }
}
