/*
 * Pumps a process's stdout into a channel as UTF-8 chunks of up to 4096 chars until end of stream
 * or cancellation, then closes the channel so receivers see the end.
 */
package com.ai.assistance.operit.terminal.provider.type

import android.util.Log
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

suspend fun readHiddenExecOutput(
    process: Process,
    outputChannel: Channel<String>,
    executorKey: String
) {
    try {
            val input = process.inputStream.reader(Charsets.UTF_8)
            val buffer = CharArray(4096)
            // The read call blocks, so cancellation is only noticed between reads.
            while (currentCoroutineContext().isActive) {
                val read = input.read(buffer)
                if (read < 0) {
                    break
                }
                if (read > 0) {
                    outputChannel.send(String(buffer, 0, read))
                }
            }
        } catch (e: Exception) {
            // Only failures while the coroutine is still active are logged; errors raised after
            // cancellation stay silent.
            if (currentCoroutineContext().isActive) {
                Log.e("LocalTerminalProvider", "Hidden exec reader failed for $executorKey", e)
            }
        } finally {
            outputChannel.close()
        }
}
