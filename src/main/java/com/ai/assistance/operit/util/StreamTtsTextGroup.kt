/*
 * Turns one markdown group into characters for speech. Code and XML blocks are dropped and become
 * at most one newline pause, while other groups are passed through as text. A shared newline flag
 * carries across calls.
 */
package com.ai.assistance.operit.util

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.StreamCollector
import com.ai.assistance.operit.util.stream.StreamGroup
import kotlin.jvm.internal.Ref

internal suspend fun streamTtsTextGroup(
    group: StreamGroup<MarkdownProcessorType>,
    lastCharWasNewline: Ref.BooleanRef,
    collector: StreamCollector<Char>
) {
    // A null tag falls back to plain text, so untagged groups are still spoken.
    when (group.tag ?: MarkdownProcessorType.PLAIN_TEXT) {
        MarkdownProcessorType.CODE_BLOCK, MarkdownProcessorType.XML_BLOCK -> {
            // TTS不输出代码块/XML内容，但需要在块结束时输出换行
            // 消费流但不处理
            group.stream.collect { /* discard */ }
            // 块结束时输出换行作为停顿（只在必要时）
            if (!lastCharWasNewline.element) {
                collector.emit('\n')
                // Setting the shared flag means back-to-back code or XML blocks add one newline in
                // total, not one each.
                lastCharWasNewline.element = true
            }
        }
        else -> {
            // 其他类型按文本输出
            group.stream.collect { text -> emitText(lastCharWasNewline, collector, text) }
        }
    }
}
