/*
 * Splits a session's raw shell output into plain output and the end-of-command markers that
 * TerminalManager makes the shell print after each command. Plain text goes to the session's ANSI
 * emulator, updates the session state and, while a command runs, becomes that command's output
 * events. A complete marker ends the running command with its exit code and directory, then asks
 * the manager for the next queued command. A marker split across chunks waits in the runtime's
 * pending buffer, and all parsing runs synchronized on the runtime, the same lock
 * processNextQueuedCommand takes.
 */
package com.ai.assistance.operit.terminal

/**
 * 输出处理器：把 shell 输出送进会话的 ANSI 模拟器，转成命令输出事件，
 * 并从命令结束标记中取出退出码与当前目录。
 */
class OutputProcessor(private val manager: TerminalManager) {

    /**
     * text is the pending builder itself, so each delete consumes output for good and whatever is
     * left waits for the next chunk.
     */
    fun processOutput(sessionId: String, chunk: String, sessionManager: SessionManager) {
        val runtime = sessionManager.runtimes[sessionId] ?: return
        synchronized(runtime) {
            val text = runtime.pending.append(chunk)
            while (text.isNotEmpty()) {
                // With no separator character left, all remaining text is plain output and the
                // buffer ends up empty.
                val start = text.indexOf(MARKER_START[0])
                if (start < 0) {
                    emitOutput(sessionId, runtime, text.toString(), sessionManager)
                    text.setLength(0)
                    break
                }
                val tail = text.substring(start)
                // The tail could still become a marker. For example, a chunk ending in "ls\n"
                // followed by the separator and "OPE" emits "ls\n" and holds the rest. A tail
                // exactly as long as MARKER_START is held too, because the closing separator is
                // not there yet.
                if (tail.length < MARKER_START.length + 1 && MARKER_START.startsWith(tail)) {
                    // Possibly the first bytes of a marker: keep them until the next chunk.
                    emitOutput(sessionId, runtime, text.substring(0, start), sessionManager)
                    text.delete(0, start)
                    break
                }
                // A separator that does not start a marker is emitted with the text before it, so
                // the next search moves past it.
                if (!tail.startsWith(MARKER_START)) {
                    emitOutput(sessionId, runtime, text.substring(0, start + 1), sessionManager)
                    text.delete(0, start + 1)
                    continue
                }
                // The marker's opening is complete but its closing separator has not arrived, so
                // everything from the marker on is held back.
                val end = text.indexOf(MARKER_END, start + MARKER_START.length)
                if (end < 0) {
                    emitOutput(sessionId, runtime, text.substring(0, start), sessionManager)
                    text.delete(0, start)
                    break
                }
                val before = text.substring(0, start)
                val payload = text.substring(start + MARKER_START.length, end)
                var next = end + MARKER_END.length
                // Skips the newline the printf adds after the marker.
                if (next < text.length && text[next] == '\n') next++
                text.delete(0, next)
                // For example, payload "0:/home/u" gives exit code 0 and directory "/home/u". A
                // non-numeric code gives -1, and a payload without a colon gives an empty
                // directory, which keeps the old one.
                val exitCode = payload.substringBefore(':').toIntOrNull() ?: -1
                val directory = payload.substringAfter(':', "")
                completeCommand(sessionId, runtime, before, exitCode, directory, sessionManager)
            }
        }
    }

    /**
     * Output of silent commands bypasses the emulator but still updates the session state and
     * produces command events.
     */
    private fun emitOutput(sessionId: String, runtime: SessionRuntime, text: String, sessionManager: SessionManager) {
        if (text.isEmpty()) return
        val command = runtime.currentCommand
        val session = sessionManager.getSession(sessionId) ?: return
        if (command?.silent != true) session.ansiParser.feed(text)
        val lastLine = text.substringAfterLast('\n')
        sessionManager.updateSession(sessionId) {
            it.copy(
                outputVersion = it.outputVersion + 1,
                isFullscreen = when {
                    // Enter-alternate-screen is tested first, so a chunk holding both escapes sets
                    // fullscreen.
                    text.contains("\u001b[?1049h") -> true
                    text.contains("\u001b[?1049l") -> false
                    else -> it.isFullscreen
                },
                // Output of a running command that stops without a newline is taken as a prompt.
                isInteractiveMode = command != null && !text.endsWith("\n"),
                interactivePrompt = if (command != null && !text.endsWith("\n")) lastLine else ""
            )
        }
        // Output that arrives while no command is running is only shown, never sent as an event.
        if (command != null) {
            manager.emitCommandEvent(CommandExecutionEvent(sessionId, command.id, text))
        }
    }

    private fun completeCommand(
        sessionId: String,
        runtime: SessionRuntime,
        before: String,
        exitCode: Int,
        directory: String,
        sessionManager: SessionManager
    ) {
        val command = runtime.currentCommand
        val session = sessionManager.getSession(sessionId) ?: return
        // Text before the marker belongs to the ending command and is shown before the state
        // changes.
        if (command?.silent != true && before.isNotEmpty()) session.ansiParser.feed(before)
        runtime.currentCommand = null
        val shownDirectory = manager.displayDirectory(directory)
        sessionManager.updateSession(sessionId) {
            it.copy(
                initState = com.ai.assistance.operit.terminal.data.SessionInitState.READY,
                currentDirectory = if (directory.isNotEmpty()) shownDirectory else it.currentDirectory,
                isCommandRunning = false,
                isInteractiveMode = false,
                interactivePrompt = "",
                outputVersion = it.outputVersion + 1
            )
        }
        if (command != null) {
            manager.emitCommandEvent(CommandExecutionEvent(sessionId, command.id, before, true, exitCode))
        }
        // session is the snapshot from before updateSession, so this compares the new directory
        // with the old one.
        if (directory.isNotEmpty() && shownDirectory != session.currentDirectory) {
            manager.emitDirectoryEvent(SessionDirectoryEvent(sessionId, shownDirectory))
        }
        // Only now, after currentCommand has been cleared, can the next queued command start.
        manager.runNextQueuedCommand(sessionId)
    }

    companion object {
        /**
         * Starts and ends with the unit separator control character, which the printf in
         * processNextQueuedCommand writes as octal 037.
         */
        const val MARKER_START = "\u001fOPERIT_CMD_END:"
        const val MARKER_END = "\u001f"
    }
}
