/*
 * Reads and logs hidden-shell output chunks until the ready marker appears or the channel closes,
 * returning all raw text received.
 */
package com.ai.assistance.operit.terminal.provider.type

internal suspend fun awaitHiddenExecReadyRawOutput(
    shell: LocalTerminalProvider.HiddenExecShell,
    provider: LocalTerminalProvider
): String {
    var output = StringBuilder()
    while (true) {
        val chunk = shell.outputChannel.receiveCatching().getOrNull() ?: break
        provider.logHiddenExecChunk(shell.key, "ready", chunk)
        output.append(chunk)
        // The whole buffer is searched, so a marker split across two chunks is still found.
        if (output.contains("TERMINAL_READY")) {
            break
        }
    }
    return output.toString()
}
