/*
 * Owns the app's terminal sessions as a process-wide singleton. createNewSession starts a shell
 * through the provider, registers a SessionRuntime, launches its read job and queues a silent cd,
 * whose end marker makes the session READY. Commands pass through a per-session queue:
 * processNextQueuedCommand writes one command followed by a printf of an end marker, and
 * OutputProcessor, on reading that marker, completes the command and calls runNextQueuedCommand
 * again. This keeps one command running per session. Command and directory events are launched on
 * a dispatcher with parallelism 1, so their emitters run one at a time.
 */
package com.ai.assistance.operit.terminal

import android.content.Context
import android.util.Log
import com.ai.assistance.operit.terminal.data.SessionInitState
import com.ai.assistance.operit.terminal.data.TerminalSessionData
import com.ai.assistance.operit.terminal.data.TerminalState
import com.ai.assistance.operit.terminal.provider.type.HiddenExecResult
import com.ai.assistance.operit.terminal.provider.type.LocalTerminalProvider
import com.ai.assistance.operit.terminal.view.domain.ansi.AnsiTerminalEmulator
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 终端管理器（单例）：创建、切换、关闭会话，把命令排队写入会话 shell，
 * 并以 StateFlow / SharedFlow 发布终端状态、命令输出与目录变化。
 */
class TerminalManager private constructor(context: Context) {

    /**
     * Keeps the application context, falling back to the given one when it is null.
     */
    private val appContext = context.applicationContext ?: context
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @OptIn(ExperimentalCoroutinesApi::class)
    private val eventDispatcher = Dispatchers.Default.limitedParallelism(1)
    /**
     * Numbers the default titles "Terminal 1", "Terminal 2" and so on. It only counts up, so
     * closing a session does not free its number.
     */
    private val sessionCounter = AtomicInteger(0)

    val provider = LocalTerminalProvider(appContext)
    val sessionManager = SessionManager()
    val outputProcessor = OutputProcessor(this)
    /**
     * Session ids are added here before their shell is destroyed in closeSession.
     */
    val closingSessions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val terminalState: StateFlow<TerminalState> = sessionManager.state

    val _commandExecutionEvents = MutableSharedFlow<CommandExecutionEvent>(extraBufferCapacity = 1024)
    val commandExecutionEvents: SharedFlow<CommandExecutionEvent> = _commandExecutionEvents.asSharedFlow()

    val _directoryChangeEvents = MutableSharedFlow<SessionDirectoryEvent>(extraBufferCapacity = 64)
    val directoryChangeEvents: SharedFlow<SessionDirectoryEvent> = _directoryChangeEvents.asSharedFlow()

    val currentDirectory: Flow<String> = CurrentDirectoryFlow(terminalState)
    val currentSessionId: Flow<String?> = CurrentSessionIdFlow(terminalState)
    val sessions: Flow<List<TerminalSessionData>> = SessionListFlow(terminalState)
    val isFullscreen: Flow<Boolean> = terminalState.isFullscreen
    val isInteractiveMode: Flow<Boolean> = terminalState.isInteractiveMode
    val interactivePrompt: Flow<String> = terminalState.interactivePrompt
    val ansiParser: Flow<AnsiTerminalEmulator> = terminalState.ansiParser

    /** Creates a session running the provider's shell and waits (at most 10 s) until it is READY. */
    suspend fun createNewSession(title: String? = null): TerminalSessionData {
        // The same id names the session in the state, the runtime map and the provider.
        val id = UUID.randomUUID().toString()
        val newSession = TerminalSessionData(
            id = id,
            title = title ?: "Terminal ${sessionCounter.incrementAndGet()}",
            isInitializing = true
        )
        // The session is added and made current before its shell starts, so the UI can show it
        // while it initializes.
        sessionManager.addSession(newSession)
        // Fails if either connect or startSession fails, and both cases take the same failure
        // path.
        val started = provider.connect().mapCatching { provider.startSession(id).getOrThrow() }
        started.onFailure { e ->
            Log.e(TAG, "Failed to start session $id", e)
            // The error is written into the session's own emulator, so it shows in that terminal.
            newSession.ansiParser.feed("Failed to start the shell: ${e.message}\n")
            sessionManager.updateSession(id) { it.copy(initState = SessionInitState.FAILED, isInitializing = false) }
            return sessionManager.getSession(id) ?: newSession
        }
        val (session, pty) = started.getOrThrow()
        val runtime = SessionRuntime(session, pty)
        sessionManager.runtimes[id] = runtime
        runtime.readJob = scope.launch { readJob(session, id) }
        // The first (silent) command reports the start directory; its end marks the session READY.
        enqueue(id, QueuedCommand(UUID.randomUUID().toString(), "cd \"\$HOME\"", silent = true))
        // Waits until ReadySessionCheck passes, or gives up after READY_TIMEOUT_MS. On timeout the
        // method goes on and clears isInitializing anyway, so the session may not be READY yet.
        withTimeoutOrNull(READY_TIMEOUT_MS) { terminalState.first(ReadySessionCheck(newSession)) }
        sessionManager.updateSession(id) { it.copy(isInitializing = false) }
        return sessionManager.getSession(id) ?: newSession
    }

    /** Creates a session with this title and returns its id. */
    suspend fun createSession(title: String): String = createNewSession(title).id

    fun switchToSession(sessionId: String) = sessionManager.switchToSession(sessionId)

    suspend fun closeSession(sessionId: String) {
        val runtime = sessionManager.runtimes[sessionId]
        if (runtime != null) {
            // The running command gets its end event before the shell is destroyed. The provider
            // close and the state removal below run even when the session has no runtime.
            closingSessions.add(sessionId)
            failRunningCommand(sessionId, runtime)
            runtime.pty.destroy()
            runtime.readJob?.cancel()
        }
        provider.closeSession(sessionId)
        sessionManager.removeSession(sessionId)
    }

    /** Sends a command to the current session; returns its command id, or null without a session. */
    fun sendCommand(command: String): String? {
        // Returns null when no session is current; otherwise the command goes to the current
        // session.
        val sessionId = terminalState.value.currentSessionId ?: return null
        return sendCommandToSession(sessionId, command)
    }

    /** Queues a command for a session; its output arrives as [commandExecutionEvents] with this id. */
    fun sendCommandToSession(sessionId: String, command: String, commandId: String = UUID.randomUUID().toString(), silent: Boolean = false): String {
        enqueue(sessionId, QueuedCommand(commandId, command, silent))
        return commandId
    }

    /** Writes raw input (e.g. an answer to a prompt) to the running program of a session. */
    fun sendInput(sessionId: String, input: String) {
        // The write runs on the IO scope and its errors are swallowed. The input is echoed to the
        // emulator at once, without waiting for the write.
        val runtime = sessionManager.runtimes[sessionId] ?: return
        scope.launch {
            runCatching {
                runtime.terminalSession.stdin.write(input.toByteArray())
                runtime.terminalSession.stdin.flush()
            }
        }
        sessionManager.getSession(sessionId)?.ansiParser?.feed(input)
        sessionManager.updateSession(sessionId) { it.copy(outputVersion = it.outputVersion + 1, isInteractiveMode = false, interactivePrompt = "") }
    }

    /** Stand-in Ctrl-C: ends what the session's shell is running. */
    fun sendInterruptSignal(sessionId: String? = terminalState.value.currentSessionId) {
        // Clearing the queue first keeps waiting commands from starting once the interrupt is
        // delivered.
        val runtime = sessionId?.let { sessionManager.runtimes[it] } ?: return
        runtime.queue.clear()
        sessionManager.getSession(sessionId)?.ansiParser?.feed("^C\n")
        runtime.pty.interrupt()
    }

    suspend fun executeHiddenCommand(command: String, executorKey: String = "default", timeoutMs: Long = 120_000L): HiddenExecResult =
        provider.executeHiddenCommand(command, executorKey, timeoutMs)

    private fun enqueue(sessionId: String, command: QueuedCommand) {
        // With no runtime, the command ends at once with exit code -1, so whoever waits on its id
        // still gets a completion event.
        val runtime = sessionManager.runtimes[sessionId] ?: run {
            emitCommandEvent(CommandExecutionEvent(sessionId, command.id, "", true, -1))
            return
        }
        runtime.queue.add(command)
        runNextQueuedCommand(sessionId)
    }

    internal fun runNextQueuedCommand(sessionId: String) {
        // Hands the start to NextQueuedCommandRunner on the IO scope instead of running it on the
        // caller's thread.
        scope.launch(block = NextQueuedCommandRunner(this, sessionId))
    }

    /** Starts the next queued command of a session unless one is still running. */
    fun processNextQueuedCommand(sessionId: String) {
        val runtime = sessionManager.runtimes[sessionId] ?: return
        // Taking the next command runs under the runtime lock that OutputProcessor also holds
        // while it clears currentCommand. The method returns when a command is still running or
        // the queue is empty.
        val next = synchronized(runtime) {
            if (runtime.currentCommand != null) return
            val polled = runtime.queue.poll() ?: return
            runtime.currentCommand = polled
            polled
        }
        val session = sessionManager.getSession(sessionId)
        if (!next.silent && session != null) {
            // Echoes a prompt line with the shown directory, so the visible command appears as if
            // typed.
            session.ansiParser.feed("${session.currentDirectory} \$ ${next.command}\n")
        }
        sessionManager.updateSession(sessionId) { it.copy(isCommandRunning = true, outputVersion = it.outputVersion + 1) }
        try {
            // One line: eval keeps comments or a trailing & in the command from eating the marker.
            val quoted = "'" + next.command.replace("'", "'\\''") + "'"
            // After the command, the shell prints the end marker with eval's exit status and the
            // current directory, followed by a newline. OutputProcessor parses exactly this shape.
            val line = "eval $quoted; printf '\\037OPERIT_CMD_END:%s:%s\\037\\n' \"\$?\" \"\$PWD\"\n"
            runtime.terminalSession.stdin.write(line.toByteArray())
            runtime.terminalSession.stdin.flush()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write command to session $sessionId", e)
            // A failed write ends the command with exit code -1 and clears the running flag,
            // because no marker will ever arrive.
            failRunningCommand(sessionId, runtime)
            sessionManager.updateSession(sessionId) { it.copy(isCommandRunning = false) }
        }
    }

    /**
     * Only the running command gets an end event, with exit code -1. The queued commands behind it
     * are dropped from the queue as well.
     */
    private fun failRunningCommand(sessionId: String, runtime: SessionRuntime) {
        val command = runtime.currentCommand ?: return
        runtime.currentCommand = null
        runtime.queue.clear()
        emitCommandEvent(CommandExecutionEvent(sessionId, command.id, "", true, -1))
    }

    fun handleTerminalSessionExit(sessionId: String, session: TerminalSession) {
        Log.i(TAG, "Session $sessionId ended")
        val runtime = sessionManager.runtimes[sessionId]
        if (runtime != null) failRunningCommand(sessionId, runtime)
        runCatching { session.process.destroy() }
        // The provider close is launched, while the session leaves the state right away.
        scope.launch { provider.closeSession(sessionId) }
        sessionManager.removeSession(sessionId)
    }

    internal fun emitCommandEvent(event: CommandExecutionEvent) {
        scope.launch(eventDispatcher, block = CommandExecutionEventEmitter(this, event))
    }

    internal fun emitDirectoryEvent(event: SessionDirectoryEvent) {
        scope.launch(eventDispatcher, block = SessionDirectoryEventEmitter(this, event))
    }

    /** Shows the home directory as ~. */
    internal fun displayDirectory(path: String): String {
        // For example, with home "/data/home", "/data/home/src" shows as "~/src", while
        // "/data/homework" stays as it is because the prefix must end in "/". An empty path also
        // shows as "~".
        val home = provider.homeDir.absolutePath
        return when {
            path.isEmpty() -> "~"
            path == home -> "~"
            path.startsWith("$home/") -> "~" + path.removePrefix(home)
            else -> path
        }
    }

    companion object {
        private const val TAG = "TerminalManager"
        /**
         * Upper bound that createNewSession waits for a new session to become READY.
         */
        private const val READY_TIMEOUT_MS = 10_000L

        @Volatile private var instance: TerminalManager? = null

        /**
         * Double-checked locking creates the manager once. Later calls ignore the context they
         * pass.
         */
        fun getInstance(context: Context): TerminalManager =
            instance ?: synchronized(this) {
                instance ?: TerminalManager(context).also { instance = it }
            }
    }
}
