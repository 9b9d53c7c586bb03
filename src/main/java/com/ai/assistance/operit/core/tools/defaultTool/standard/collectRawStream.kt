/*
 * Drains the session's response stream by handing each chunk to handleRawChunk, then returns the
 * text accumulated in fullResponse after the stream completes.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

private suspend fun collectRawStream(
    session: MessageSendStreamSession,
    fullResponse: StringBuilder,
    receivedChars: Ref.IntRef,
    isWaifuMode: Boolean,
    scope: ProducerScope<ToolResult>,
    tool: AITool,
    chunkIndex: Ref.IntRef
): String {
    // receivedChars and chunkIndex are mutable counters that persist across chunks, so the caller
    // sees their final values afterwards.
    session.responseStream.collect { chunk ->
        handleRawChunk(
            fullResponse = fullResponse,
            receivedChars = receivedChars,
            isWaifuMode = isWaifuMode,
            scope = scope,
            tool = tool,
            session = session,
            chunkIndex = chunkIndex,
            chunk = chunk
        )
    }

    return fullResponse.toString()
}
