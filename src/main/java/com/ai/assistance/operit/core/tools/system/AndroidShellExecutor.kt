// Stand-in: the app runs privileged shell commands (pm, am, settings ...) through root, Shizuku or
// the debugger bridge, none of which exist on this machine. This stand-in runs each command with
// this machine's /bin/sh, so commands really run and report their output and exit code; Android
// commands such as `pm` fail the way they do on a device without that privilege.
package com.ai.assistance.operit.core.tools.system

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AndroidShellExecutor {

    /** A finished command: [success] when it exited with 0. */
    data class CommandResult(
        val success: Boolean,
        val stdout: String,
        val stderr: String = "",
        val exitCode: Int = if (success) 0 else -1
    )

    @Volatile
    private var preferredLevelCache: String? = null

    /** Runs [command] in a shell and waits (at most a minute) for it to finish. */
    suspend fun executeShellCommand(command: String): CommandResult = withContext(Dispatchers.IO) {
        try {
            val process = ProcessBuilder("/bin/sh", "-c", command).start()
            val stdout = StringBuilder()
            val stderr = StringBuilder()
            val readers = listOf(
                Thread { process.inputStream.bufferedReader().use { stdout.append(it.readText()) } },
                Thread { process.errorStream.bufferedReader().use { stderr.append(it.readText()) } }
            ).onEach { it.start() }
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly()
                readers.forEach { it.join(1000) }
                return@withContext CommandResult(false, stdout.toString(), "Timed out: $command", -1)
            }
            readers.forEach { it.join() }
            val code = process.exitValue()
            CommandResult(code == 0, stdout.toString().trimEnd(), stderr.toString().trimEnd(), code)
        } catch (e: Exception) {
            CommandResult(false, "", e.message ?: e.toString(), -1)
        }
    }

    /** Forgets the cached preferred permission level so the next command reads the setting again. */
    fun clearPreferredPermissionLevelCache() {
        preferredLevelCache = null
    }
}
