/*
 * Runs one command on a hidden shell. While holding the shell's mutex, it tags the command with a
 * random token, wraps both in an envelope, writes the envelope on the IO dispatcher, and then
 * collects the result for that token within timeoutMs.
 */
package com.ai.assistance.operit.terminal.provider.type

import android.util.Log
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun LocalTerminalProvider.runHiddenExecCommand(
  shell: LocalTerminalProvider.HiddenExecShell,
  executorKey: String,
  timeoutMs: Long,
  command: String
): HiddenExecResult {
  // Only one hidden command runs on a shell at a time
  shell.mutex.withLock {
    val token = UUID.randomUUID().toString()
    // Only the first line is logged, cut to 200 characters, so an empty command logs as blank.
    val commandPreview = command.lineSequence().firstOrNull().orEmpty().take(200)
    Log.d(
      "LocalTerminalProvider",
      "Hidden exec command started: key=$executorKey token=$token timeoutMs=$timeoutMs command=$commandPreview"
    )

    val envelope = buildHiddenExecEnvelope(command, token)
    withContext(Dispatchers.IO) {
      writeHiddenExecEnvelope(shell, envelope)
    }

    return collectHiddenExecResult(shell, token, timeoutMs)
  }
}
