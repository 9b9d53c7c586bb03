/*
 * Removes XML blocks from a streamed string source and yields the remaining text as a stream of
 * characters with repeated blank lines collapsed. The source is split into groups by one XML
 * plugin. Groups tagged with that plugin become empty streams, and the other groups pass through
 * the newline-collapsing converter. The flattened result keeps the source's event channel when the
 * source carries one.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen

import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.TextStreamEventCarrier
import com.ai.assistance.operit.util.stream.flatMap
import com.ai.assistance.operit.util.stream.splitByString
import com.ai.assistance.operit.util.stream.stream
import com.ai.assistance.operit.util.stream.withTextEventChannel
import com.ai.assistance.operit.util.stream.plugins.StreamXmlPlugin

/**
 * 在 Stream 框架内处理 XML 和文本。
 * 使用插件式架构，并将原始流携带的事件通道传递到输出 Stream。
 */
object XmlTextProcessor {

    /**
     * 处理原始字符串流，分离 XML 和纯文本，并附带原始流中携带的事件通道。
     * @param sourceStream 原始字符串流 (可能携带事件通道)。
     * @return 一个只包含清理后字符数据的新流。
     */
    fun processStreamToText(sourceStream: Stream<String>): Stream<Char> {
        // 1. 定义一个只关心XML的插件
        val xmlPlugin = StreamXmlPlugin(true)

        // 2. 使用 splitByString，但只传入我们的插件
        val splitStreamWithPlugin = sourceStream.splitByString(listOf(xmlPlugin))

        // 3. 将分组后的流展平为 Stream<Char>
        val textStream = splitStreamWithPlugin.flatMap { group ->
            if (group.tag == xmlPlugin) {
                // 这是一个XML块，丢弃它
                stream { }
            } else {
                // 这是纯文本，进行清理并转换为Char流
                stringStreamToCharStream(group.stream)
            }
        }

        // Only a source implementing TextStreamEventCarrier supplies a channel; any other source
        // gives null, and the text stream is returned without a channel.
        val eventChannel = (sourceStream as? TextStreamEventCarrier)?.eventChannel
        return eventChannel?.let { textStream.withTextEventChannel(it) } ?: textStream
    }
    
    /**
     * 将 String Stream 转换为 Char Stream，同时移除多余的换行符。
     * 通过跟踪最后输出的字符是否为换行符，确保不会输出连续的、两个或更多的换行符。
     * 仅处理文本块，不关心流的结束事件。
     */
    private fun stringStreamToCharStream(stringStream: Stream<String>): Stream<Char> {
        return stream {
            // Each text group gets its own flag, so leading newlines and leading whitespace are
            // dropped at the start of every group, including a group that follows an XML block.
            // Example: "\n\n a\n\nb" yields "a\nb".
            var lastCharWasNewline = true // 初始设为 true 来处理文本开头的空行
            // The flag lives outside collect, so a run of newlines split across chunk boundaries
            // still collapses to one.
            stringStream.collect { chunk ->
                for (char in chunk) {
                    if (char == '\n') {
                        // 只有当上一个字符不是换行符时，才发射当前的换行符
                        if (!lastCharWasNewline) {
                            emit('\n')
                            lastCharWasNewline = true
                        }
                    } else if (!char.isWhitespace() || !lastCharWasNewline) {
                        // 发射非空白字符，或者发射那些不在换行符之后的空白字符（如单个空格）
                        emit(char)
                        // Whitespace right after a newline is skipped, but emitted whitespace
                        // clears the flag; for example, "a \n" keeps its space before the newline.
                        lastCharWasNewline = false
                    }
                }
            }
        }
    }
}
