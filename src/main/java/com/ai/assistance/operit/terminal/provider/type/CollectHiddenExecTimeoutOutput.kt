/*
 * Drains shell output into the caller's builder until it holds the end-marker prefix or the
 * channel closes.
 */
package com.ai.assistance.operit.terminal.provider.type

internal suspend fun collectHiddenExecTimeoutOutput(
    output: StringBuilder,
    endMarkerPrefix: String,
    shell: LocalTerminalProvider.HiddenExecShell
) {
    while (true) {
        // Checked before receiving, so nothing is read if the marker is already present.
        if (output.contains(endMarkerPrefix)) {
            break
        }
        val drained = shell.outputChannel.receiveCatching().getOrNull() ?: break
        output.append(drained)
    }
}
