/*
 * Writes the wrapped command to the shell and flushes it so the process gets it now.
 */
package com.ai.assistance.operit.terminal.provider.type

suspend fun executeHiddenCommandWrite(
    shell: LocalTerminalProvider.HiddenExecShell,
    wrappedCommand: String
): Unit {
    shell.writer.write(wrappedCommand)
    shell.writer.flush()
}
