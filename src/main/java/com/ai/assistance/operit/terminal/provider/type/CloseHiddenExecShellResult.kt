/*
 * Shuts down a hidden shell, ignoring each step's failure; only closing the output channel decides
 * the returned result.
 */
package com.ai.assistance.operit.terminal.provider.type

suspend fun closeHiddenExecShellResult(shell: LocalTerminalProvider.HiddenExecShell): Result<Boolean> {
    runCatching { shell.writer.close() }
    runCatching { shell.process.destroy() }
    runCatching { shell.readJob.cancel() }
    return runCatching { shell.outputChannel.close() }
}
