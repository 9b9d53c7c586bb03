// Stand-in for the native terminal session: the streams of the shell process a Pty stand-in runs.
package com.ai.assistance.operit.terminal

import java.io.InputStream
import java.io.OutputStream

class TerminalSession(val process: Process) {
    val stdout: InputStream get() = process.inputStream
    val stdin: OutputStream get() = process.outputStream
}
