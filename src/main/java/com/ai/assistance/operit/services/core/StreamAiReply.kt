/*
 * Passes each chunk of a streamed reply to a chunk handler and, when enabled, reads the reply
 * aloud in segments. When auto-read is on and waifu mode is off, streamAiReply launches an
 * AutoReadCollector on the speech form of the shared stream. It then collects the raw stream
 * through the handler, waits for that reader, and speaks whatever is left in the buffer.
 * tryFlushAutoRead cuts the buffer after the first end char, or cuts all of it once it holds 50
 * chars with none. Each trimmed, non-empty segment goes to speakMessage, and the first segment
 * passes true for the precise-queue flag. The buffer and the first-segment flag go to the
 * collector and are read again for the final flush.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.util.toTtsTextStream
import com.ai.assistance.operit.util.stream.SharedStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 将AI回复流式输出到聊天界面。 每个片段经 [chunkHandler] 记入消息（修订跟踪、节流保存、滚动），并在完成时朗读剩余文本（自动朗读）。
 */
internal suspend fun MessageProcessingDelegate.streamAiReply(
    scope: CoroutineScope,
    sharedCharStream: SharedStream<String>,
    isWaifuModeEnabled: Ref.BooleanRef,
    didStreamAutoRead: Ref.BooleanRef,
    chunkHandler: StreamChunkHandler
) {
    // Holds auto-read text not yet spoken; it is handed to the collector, and whatever remains is
    // spoken after the stream ends.
    val autoReadBuffer = StringBuilder()
    // 标记下一个朗读片段是否为第一个片段
    val isNewSpeechSegment = Ref.BooleanRef().apply { element = true }
    // 用于自动朗读的协程: it reads the reply's text for speech (code and XML blocks left out), so
    // speech runs alongside UI updates.
    val autoReadJob =
        if (!getIsAutoReadEnabled() || isWaifuModeEnabled.element) null
        else scope.launch {
            AutoReadCollector(
                stream = sharedCharStream.toTtsTextStream(),
                autoReadBuffer = autoReadBuffer,
                delegate = this@streamAiReply,
                isWaifuModeEnabled = isWaifuModeEnabled,
                isFirstAutoReadSegment = isNewSpeechSegment,
                didStreamAutoRead = didStreamAutoRead
            )(this)
        }

    // 收集原始字符流并进行UI更新
    sharedCharStream.collect { chunk -> chunkHandler(chunk) }

    // 等待自动朗读作业完成
    autoReadJob?.join()

    // This final flush speaks leftover text that never hit an end char or the 50-char limit, such
    // as a trailing "ok" with no period.
    if (getIsAutoReadEnabled() && !isWaifuModeEnabled.element) {
        val remainingText = autoReadBuffer.toString()
        autoReadBuffer.clear()

        // Passes the current flag, so if nothing was cut during streaming, the remainder goes out
        // as the first segment with true.
        flushAutoReadSegment(
            didStreamAutoRead,
            this,
            remainingText,
            isNewSpeechSegment.element
        )
    }
}

/**
 * A segment is cut right after any one of these characters, including the newline.
 */
private const val AUTO_READ_END_CHARS = ".,!?;:\uff0c\u3002\uff01\uff1f\uff1b\uff1a\n"

/** The per-character form used by [AutoReadCharCollector]: the same cut at the reply's end chars. */
internal fun tryFlushAutoRead(
    delegate: MessageProcessingDelegate,
    isWaifuModeEnabled: Ref.BooleanRef,
    autoReadBuffer: StringBuilder,
    isFirstAutoReadSegment: Ref.BooleanRef,
    didStreamAutoRead: Ref.BooleanRef
) = tryFlushAutoRead(delegate, isWaifuModeEnabled, autoReadBuffer, isFirstAutoReadSegment, AUTO_READ_END_CHARS, didStreamAutoRead)

private fun flushAutoReadSegment(
    didStreamAutoRead: Ref.BooleanRef,
    delegate: MessageProcessingDelegate,
    rawText: String,
    usePreciseQueue: Boolean
) {
    // Whitespace-only segments are dropped, so didStreamAutoRead turns true only when some text is
    // actually spoken.
    val trimmed = rawText.trim()
    if (trimmed.isNotEmpty()) {
        didStreamAutoRead.element = true
        delegate.speakMessage(trimmed, usePreciseQueue)
    }
}

/** 返回缓冲区中第一个属于结束字符的位置，没有则返回-1 */
private fun findFirstEndCharIndex(endChars: String, buffer: CharSequence): Int {
    for (i in buffer.indices) {
        if (endChars.indexOf(buffer[i]) >= 0) return i
    }
    return -1
}

/** 自动朗读触发与切段判断 在流式阶段：一旦遇到任意结束标点或缓冲达到最大长度，就立即切段并朗读。 */
private fun tryFlushAutoRead(
    delegate: MessageProcessingDelegate,
    isWaifuModeEnabled: Ref.BooleanRef,
    buffer: StringBuilder,
    isNewSpeechSegment: Ref.BooleanRef,
    endChars: String,
    didStreamAutoRead: Ref.BooleanRef
) {
    // Returns without touching the buffer when auto-read is off or waifu mode is on.
    if (!delegate.getIsAutoReadEnabled() || isWaifuModeEnabled.element) return

    // One call can emit several segments: the buffer "Hi. Yes! ok" yields "Hi." and then " Yes!"
    // (spoken trimmed), and " ok" is left.
    while (true) {
        val endCharIndex = findFirstEndCharIndex(endChars, buffer)
        val shouldFlush = (endCharIndex >= 0) || (buffer.length >= 50)
        if (!shouldFlush) break

        // With no end char, the whole buffer is cut once it reaches 50 chars, so a 60-char buffer
        // becomes a single 60-char segment.
        val endIndex = if (endCharIndex >= 0) (endCharIndex + 1) else buffer.length
        val segment = buffer.substring(0, endIndex)
        buffer.delete(0, endIndex)

        flushAutoReadSegment(
            didStreamAutoRead,
            delegate,
            segment,
            isNewSpeechSegment.element
        )

        // The flag is cleared even when the segment was blank and dropped, so every later segment
        // passes false.
        isNewSpeechSegment.element = false
    }
}
