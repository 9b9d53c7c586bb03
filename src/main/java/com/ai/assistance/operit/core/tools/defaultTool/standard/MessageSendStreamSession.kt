package com.ai.assistance.operit.core.tools.defaultTool.standard

import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.util.stream.Stream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

/** A message sent to a chat by a tool, and the AI reply streaming back for it. */
class MessageSendStreamSession(val chatId: String, val responseStream: Stream<String>)

/** Passes one reply chunk of [stream] on as an intermediate result of [tool]. */
internal suspend fun ProducerScope<ToolResult>.sendChunk(
    tool: AITool,
    stream: MessageSendStreamSession,
    isWaifuMode: Boolean,
    chunkIndex: Ref.IntRef,
    receivedChars: Ref.IntRef,
    chunk: String
) {
    if (isWaifuMode) return
    chunkIndex.element++
    send(ToolResult(tool.name, true, StringResultData(chunk)))
}
