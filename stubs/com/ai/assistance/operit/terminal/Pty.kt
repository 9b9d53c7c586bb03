// Stand-in for the native pseudo-terminal (no PTY device here): it runs a plain shell of this
// machine (/bin/sh) through a java.lang.Process, stderr merged into stdout, so commands really run.
package com.ai.assistance.operit.terminal

import java.io.File

class Pty(val process: Process) {

    /** Stand-in for Ctrl-C: ends the processes the shell started, the shell itself stays. */
    fun interrupt() {
        process.toHandle().descendants().forEach { it.destroy() }
    }

    fun destroy() {
        process.toHandle().descendants().forEach { it.destroyForcibly() }
        process.destroy()
    }

    companion object {
        fun start(command: Array<String>, environment: Map<String, String>, workingDir: File): Pty {
            val builder = ProcessBuilder(*command).directory(workingDir).redirectErrorStream(true)
            builder.environment().putAll(environment)
            return Pty(builder.start())
        }
    }
}
