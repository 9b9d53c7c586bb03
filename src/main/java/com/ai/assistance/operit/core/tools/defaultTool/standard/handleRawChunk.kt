/*
 * Handles one raw stream chunk by adding it to fullResponse and its length to receivedChars, then
 * forwarding it through sendChunk unless waifu mode is on.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun handleRawChunk(
    fullResponse: StringBuilder,
    receivedChars: Ref.IntRef,
    isWaifuMode: Boolean,
    scope: ProducerScope<ToolResult>,
    tool: AITool,
    session: MessageSendStreamSession,
    chunkIndex: Ref.IntRef,
    chunk: String
) {
    // Empty chunks leave the buffer and counters untouched and are never sent.
    if (chunk.isEmpty()) return

    fullResponse.append(chunk)
    // This runs before sending, so with 10 chars already received, chunk "abc" makes 13.
    receivedChars.element += chunk.length
    // In waifu mode chunks are only accumulated, not forwarded
    if (!isWaifuMode) {
        scope.sendChunk(
            tool = tool,
            stream = session,
            isWaifuMode = isWaifuMode,
            chunkIndex = chunkIndex,
            receivedChars = receivedChars,
            chunk = chunk
        )
    }
}
