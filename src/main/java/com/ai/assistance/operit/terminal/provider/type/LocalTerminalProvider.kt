package com.ai.assistance.operit.terminal.provider.type

import android.content.Context
import android.util.Log
import com.ai.assistance.operit.terminal.Pty
import com.ai.assistance.operit.terminal.TerminalSession
import com.ai.assistance.operit.terminal.provider.filesystem.FileSystemProvider
import java.io.File
import java.io.IOException
import java.io.Writer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Result of a command run on a hidden exec shell. */
data class HiddenExecResult(
    val output: String,
    val exitCode: Int,
    val timedOut: Boolean = false,
    val error: String = ""
) {
    val isSuccess: Boolean get() = exitCode == 0 && !timedOut
}

/**
 * 本地终端提供者：会话运行本机 shell，隐藏命令在每个 executorKey 一个的私有 shell 上执行。
 */
class LocalTerminalProvider(private val context: Context) : TerminalProvider {

    class HiddenExecShell(
        val key: String,
        val outputChannel: Channel<String>,
        val writer: Writer,
        val process: Process,
        val readJob: Job,
        val mutex: Mutex = Mutex()
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val sessions = ConcurrentHashMap<String, Pty>()
    private val hiddenShells = ConcurrentHashMap<String, HiddenExecShell>()
    private val hiddenShellLock = Mutex()
    @Volatile private var connected = false

    val homeDir: File
        get() = File(context.filesDir, "home").apply { mkdirs() }

    private val shellPath = "/bin/sh"

    override suspend fun connect(): Result<Unit> = runCatching {
        if (!File(shellPath).canExecute()) throw IOException("No shell at $shellPath")
        homeDir
        connected = true
    }

    override suspend fun disconnect() {
        sessions.keys.toList().forEach { closeSession(it) }
        hiddenShells.values.toList().forEach { closeHiddenExecShellResult(it) }
        hiddenShells.clear()
        connected = false
    }

    override suspend fun isConnected(): Boolean = connected

    override suspend fun getWorkingDirectory(): String = homeDir.absolutePath

    override fun getEnvironment(): Map<String, String> = mapOf(
        "HOME" to homeDir.absolutePath,
        "TERM" to "dumb",
        "LANG" to "C.UTF-8",
        "PATH" to (System.getenv("PATH") ?: "/usr/local/bin:/usr/bin:/bin")
    )

    override fun getFileSystemProvider(): FileSystemProvider? = null

    override suspend fun startSession(sessionId: String): Result<Pair<TerminalSession, Pty>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val pty = Pty.start(arrayOf(shellPath), getEnvironment(), homeDir)
                sessions[sessionId] = pty
                Pair(TerminalSession(pty.process), pty)
            }
        }

    override suspend fun closeSession(sessionId: String) {
        sessions.remove(sessionId)?.destroy()
    }

    override suspend fun executeHiddenCommand(
        command: String,
        executorKey: String,
        timeoutMs: Long
    ): HiddenExecResult {
        val shell = try {
            getOrCreateHiddenExecShell(executorKey)
        } catch (e: Exception) {
            return HiddenExecResult("", -1, error = e.message ?: e.toString())
        }
        return runHiddenExecCommand(shell, executorKey, timeoutMs, command)
    }

    private suspend fun getOrCreateHiddenExecShell(key: String): HiddenExecShell = hiddenShellLock.withLock {
        hiddenShells[key]?.takeIf { it.process.isAlive }?.let { return it }
        withContext(Dispatchers.IO) {
            val builder = ProcessBuilder(shellPath).directory(homeDir).redirectErrorStream(true)
            builder.environment().putAll(getEnvironment())
            val process = builder.start()
            val channel = Channel<String>(Channel.UNLIMITED)
            val readJob = scope.launch { readHiddenExecOutput(process, channel, key) }
            val shell = HiddenExecShell(key, channel, process.outputStream.bufferedWriter(), process, readJob)
            executeHiddenCommandWrite(shell, "echo TERMINAL_READY\n")
            val ready = withTimeoutOrNull(READY_TIMEOUT_MS) { awaitHiddenExecReadyRawOutput(shell, this@LocalTerminalProvider) }
            if (ready?.contains("TERMINAL_READY") != true) {
                closeHiddenExecShellResult(shell)
                throw IOException("Hidden exec shell $key did not become ready")
            }
            hiddenShells[key] = shell
            shell
        }
    }

    fun logHiddenExecChunk(key: String, phase: String, chunk: String) {
        Log.v(TAG, "Hidden exec [$key/$phase]: ${chunk.take(200)}")
    }

    /** The command runs through eval on one line, so the end marker always follows it. */
    fun buildHiddenExecEnvelope(command: String, token: String): String {
        val quoted = "'" + command.replace("'", "'\\''") + "'"
        return "echo '$BEGIN_MARKER$token'\neval $quoted; printf '$END_MARKER%s:%s\\n' '$token' \"\$?\"\n"
    }

    suspend fun writeHiddenExecEnvelope(shell: HiddenExecShell, envelope: String) {
        executeHiddenCommandWrite(shell, envelope)
    }

    suspend fun collectHiddenExecResult(shell: HiddenExecShell, token: String, timeoutMs: Long): HiddenExecResult {
        val beginMarker = "$BEGIN_MARKER$token"
        val endMarkerPrefix = "$END_MARKER$token:"
        val output = StringBuilder()
        val finished = withTimeoutOrNull(timeoutMs) {
            while (true) {
                val chunk = collectHiddenExecResultChunk(shell) ?: return@withTimeoutOrNull false
                logHiddenExecChunk(shell.key, "result", chunk)
                output.append(chunk)
                val end = output.indexOf(endMarkerPrefix)
                if (end >= 0 && output.indexOf("\n", end) >= 0) return@withTimeoutOrNull true
            }
            @Suppress("UNREACHABLE_CODE") false
        }
        if (finished != true) {
            // A timed-out or dead shell is dropped; the next call starts a fresh one.
            hiddenShells.remove(shell.key, shell)
            closeHiddenExecShellResult(shell)
            collectHiddenExecTimeoutOutput(output, endMarkerPrefix, shell)
        }
        val raw = output.toString()
        val begin = raw.indexOf(beginMarker)
        val start = if (begin < 0) 0 else raw.indexOf('\n', begin).let { if (it < 0) raw.length else it + 1 }
        val end = raw.indexOf(endMarkerPrefix)
        val body = if (end >= start) raw.substring(start, end) else raw.substring(start)
        val exitCode = if (end >= 0) {
            raw.substring(end + endMarkerPrefix.length).substringBefore('\n').trim().toIntOrNull() ?: -1
        } else -1
        return when (finished) {
            true -> HiddenExecResult(body, exitCode)
            null -> HiddenExecResult(body, exitCode, timedOut = true, error = "Timed out after $timeoutMs ms")
            else -> HiddenExecResult(body, exitCode, error = "Hidden exec shell ended")
        }
    }

    companion object {
        private const val TAG = "LocalTerminalProvider"
        private const val READY_TIMEOUT_MS = 10_000L
        private const val BEGIN_MARKER = "__OPERIT_HIDDEN_BEGIN__"
        private const val END_MARKER = "__OPERIT_HIDDEN_END__"
    }
}
