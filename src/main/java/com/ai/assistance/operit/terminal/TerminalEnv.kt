/*
 * Gives the Compose terminal UI a snapshot of the terminal state and the actions it can call.
 * rememberTerminalEnv builds a new TerminalEnv each time the state flow emits, so the lists and
 * ids held here never change, and every action goes to TerminalManager. Actions that suspend are
 * launched on a module-level scope that does not belong to any composition.
 */
package com.ai.assistance.operit.terminal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.ai.assistance.operit.terminal.data.TerminalSessionData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** 终端界面环境：当前状态的快照与界面可调用的操作 */
class TerminalEnv(
    val sessions: List<TerminalSessionData>,
    val currentSessionId: String?,
    val forceShowSetup: Boolean,
    private val manager: TerminalManager,
    private val scope: CoroutineScope
) {
    /**
     * Searched again on every read; it is null when no session has the current id.
     */
    val currentSession: TerminalSessionData?
        get() = sessions.firstOrNull { it.id == currentSessionId }

    /**
     * Shows "$ " when there is no current session.
     */
    val currentDirectory: String
        get() = currentSession?.currentDirectory ?: "$ "

    /** A line typed while a command runs goes to that command as input. */
    fun onCommandSubmit(command: String) {
        val session = currentSession ?: return
        // A running command receives the raw line plus a newline, even when the line is blank.
        // When nothing is running, a blank line is ignored.
        if (session.isCommandRunning) {
            manager.sendInput(session.id, command + "\n")
        } else if (command.isNotBlank()) {
            manager.sendCommandToSession(session.id, command)
        }
    }

    fun onInterrupt() = manager.sendInterruptSignal(currentSessionId)

    fun onNewSession() {
        // Runs on envScope, so leaving the screen does not cancel the session's creation.
        scope.launch { manager.createNewSession() }
    }

    fun onSwitchSession(sessionId: String) = manager.switchToSession(sessionId)

    fun onCloseSession(sessionId: String) {
        scope.launch { manager.closeSession(sessionId) }
    }

    /** Runs the setup commands one after another in the current session (a new one if none). */
    fun onSetup(commands: List<String>) {
        scope.launch {
            // currentSessionId is the value from when this env was built. Without one, a new
            // session titled "Setup" is created and waited for first.
            val sessionId = currentSessionId ?: manager.createNewSession("Setup").id
            // The commands are queued in list order, and the session's queue runs them one at a
            // time.
            commands.forEach { manager.sendCommandToSession(sessionId, it) }
        }
    }
}

/**
 * SupervisorJob keeps one failing action from cancelling the others, and this scope is never
 * cancelled.
 */
private val envScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

@Composable
fun rememberTerminalEnv(terminalManager: TerminalManager, forceShowSetup: Boolean = false): TerminalEnv {
    val state by terminalManager.terminalState.collectAsState()
    // A new env is built only when the state, forceShowSetup or the manager changes.
    return remember(state, forceShowSetup, terminalManager) {
        TerminalEnv(state.sessions, state.currentSessionId, forceShowSetup, terminalManager, envScope)
    }
}
