/*
 * Returns the next output chunk, or null once the channel is closed.
 */
package com.ai.assistance.operit.terminal.provider.type

suspend fun collectHiddenExecResultChunk(shell: LocalTerminalProvider.HiddenExecShell): String? =
    shell.outputChannel.receiveCatching().getOrNull()
