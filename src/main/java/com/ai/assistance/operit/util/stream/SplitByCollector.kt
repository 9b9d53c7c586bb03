/*
 * Splits a character stream into consecutive groups, each sent downstream as its own string
 * stream, where a group is either default text or text claimed by one plugin. The run method
 * copies upstream characters into an unbounded input channel and reads them one at a time. While
 * no plugin owns the stream, every character is buffered and offered to all plugins; the buffer
 * goes to a plugin group once some plugin reaches PROCESSING, or to the default group once no
 * plugin is TRYING. While a plugin owns the stream, only it sees characters until it leaves
 * PROCESSING, with one character of lookahead for WAITFOR and a pushback deque for returning
 * characters to the input.
 */
package com.ai.assistance.operit.util.stream

import com.ai.assistance.operit.util.stream.plugins.PluginState
import com.ai.assistance.operit.util.stream.plugins.StreamPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Holds no state between calls; all routing state lives in local variables of run, and
 * groupChannel receives each new group before any of its characters.
 */
internal class SplitByCollector(
    private val plugins: List<StreamPlugin>,
    private val groupChannel: Channel<StreamGroup<StreamPlugin>>,
    private val upstream: Stream<Char>
) {

    suspend fun run(scope: CoroutineScope) {
        try {
            // 初始化所有插件
            plugins.forEach {
                it.initPlugin()
            }

            // These variables are shared with the local open and close helpers below, so the
            // helpers change what the main loop sees.
            var defaultBranchChannel: Channel<Char>? = null
            var currentPlugin: StreamPlugin? = null
            var currentPluginChannel: Channel<Char>? = null
            // 尚未分配到任何分组的字符
            val pluginBuffer = mutableListOf<Char>()
            // 与 pluginBuffer 一一对应：每个字符在各插件上的检查结果
            val lastCheckResults = mutableListOf<Map<StreamPlugin, Boolean>>()
            // 回退缓冲：用于把已检查过的字符重新放回输入
            val pushbackBuffer = kotlin.collections.ArrayDeque<Char>()

            // 独立的上游收集任务，将上游字符灌入 Channel
            val inputChannel = Channel<Char>(capacity = Channel.UNLIMITED)
            scope.launch {
                upstream.collect { ch ->
                    inputChannel.send(ch)
                }
                // Closing the input lets receiveCatching return null, which ends the main loop.
                inputChannel.close()
            }

            // 打开默认分组（若尚未打开），并把它发送给下游
            suspend fun openDefaultChannel() {
                // Repeated calls reuse the open group, so consecutive default characters extend
                // one group until a plugin group replaces it.
                if (defaultBranchChannel == null) {
                    val channel = Channel<Char>(capacity = Channel.UNLIMITED)
                    defaultBranchChannel = channel
                    // Each character becomes a one-character string in the group's stream.
                    groupChannel.send(StreamGroup(null, channel.consumeAsFlow().map { it.toString() }.asStream()))
                }
            }

            suspend fun closeDefaultChannel() {
                defaultBranchChannel?.close()
                defaultBranchChannel = null
            }

            // 为指定插件打开新的分组，并把它发送给下游
            suspend fun openPluginChannel(plugin: StreamPlugin) {
                val channel = Channel<Char>(capacity = Channel.UNLIMITED)
                currentPluginChannel = channel
                currentPlugin = plugin
                groupChannel.send(StreamGroup(plugin, channel.consumeAsFlow().map { it.toString() }.asStream()))
            }

            suspend fun closePluginChannel() {
                currentPluginChannel?.close()
                currentPluginChannel = null
                currentPlugin = null
            }

            // 标记上一个字符是否为换行，即当前字符是否位于行首
            var lastAppendedEndsWithNewline = true

            // Ends on cancellation of the scope or at end of input.
            while (scope.coroutineContext.isActive) {
                // 获取待处理字符：优先从回退缓冲取
                val c: Char = if (pushbackBuffer.isNotEmpty()) {
                    // Pushed-back characters are read before new input, in the order they were
                    // pushed back.
                    pushbackBuffer.removeFirst()
                } else {
                    inputChannel.receiveCatching().getOrNull() ?: break // 上游已关闭且无缓冲
                }
                val isNewline = c == '\n'

                val plugin = currentPlugin
                // No plugin owns the stream, so the character is checked against every plugin.
                if (plugin == null) {
                    pluginBuffer.add(c)
                    val checkResult = plugins.associateWith { it.processChar(c, lastAppendedEndsWithNewline) }
                    lastCheckResults.add(checkResult)

                    // When several plugins reach PROCESSING on the same character, the first in
                    // list order wins.
                    val processingPlugin = plugins.firstOrNull { it.state == PluginState.PROCESSING }
                    if (processingPlugin != null) {
                        // 有插件开始处理：把缓冲中被它接受的字符转交给它的分组
                        closeDefaultChannel()
                        openPluginChannel(processingPlugin)
                        // Only characters this plugin accepted are forwarded; for a buffer "ab"
                        // where it accepted 'a' but not 'b', the group receives just "a" and 'b'
                        // is not sent to any group.
                        pluginBuffer.forEachIndexed { index, ch ->
                            if (lastCheckResults[index][processingPlugin] == true) {
                                currentPluginChannel?.send(ch)
                            }
                        }
                        pluginBuffer.clear()
                        lastCheckResults.clear()
                        plugins.forEach {
                            // The winner keeps its state; the others start matching afresh.
                            if (it != processingPlugin) it.reset()
                        }
                    } else if (plugins.none { it.state == PluginState.TRYING }) {
                        // 没有插件再尝试匹配：缓冲字符归入默认分组
                        openDefaultChannel()
                        for (ch in pluginBuffer) {
                            defaultBranchChannel?.send(ch)
                        }
                        pluginBuffer.clear()
                        lastCheckResults.clear()
                        plugins.forEach {
                            it.reset()
                        }
                    }
                    lastAppendedEndsWithNewline = isNewline
                    continue
                }

                // Only the owning plugin sees the character; rejected characters are not
                // forwarded.
                val processed = plugin.processChar(c, lastAppendedEndsWithNewline)
                if (processed) {
                    currentPluginChannel?.send(c)
                }

                if (plugin.state == PluginState.PROCESSING) {
                    lastAppendedEndsWithNewline = isNewline
                    continue
                }

                // The plugin is undecided, so one more character is read to see whether it returns
                // to PROCESSING.
                if (plugin.state == PluginState.WAITFOR) {
                    // 预读下一个字符以决定插件是否继续处理
                    val waitBuffer = mutableListOf<Char>()
                    if (!processed) {
                        waitBuffer.add(c)
                    }
                    // An exception while receiving is treated like end of input.
                    val next: Char? = if (pushbackBuffer.isNotEmpty()) pushbackBuffer.removeFirst() else try {
                        inputChannel.receiveCatching().getOrNull()
                    } catch (e: Exception) {
                        null
                    }
                    if (next != null) {
                        // The line-start flag for the lookahead character is whether c was a
                        // newline.
                        val nextProcessed = plugin.processChar(next, isNewline)
                        if (plugin.state == PluginState.PROCESSING) {
                            if (nextProcessed) {
                                currentPluginChannel?.send(next)
                            }
                            lastAppendedEndsWithNewline = next == '\n'
                            continue
                        }
                        // For an unaccepted c = 'x' followed by 'y', the two addFirst calls leave
                        // the deque as [x, y], so both are re-read in order and offered to all
                        // plugins once the group closes.
                        pushbackBuffer.addFirst(next)
                    }
                    // 把预读过的字符放回输入
                    for (ch in waitBuffer.reversed()) {
                        pushbackBuffer.addFirst(ch)
                    }
                }

                // Any state other than PROCESSING ends this plugin's group and clears the owner,
                // so the next character goes through the all-plugin check.
                closePluginChannel()
                lastAppendedEndsWithNewline = isNewline
            }

            // 输入结束：关闭所有 Channel，剩余缓冲字符归入默认分组
            closeDefaultChannel()
            closePluginChannel()
            // Characters still buffered because some plugin was TRYING at end of input go to a
            // final default group.
            if (pluginBuffer.isNotEmpty()) {
                openDefaultChannel()
                for (ch in pluginBuffer) {
                    defaultBranchChannel?.send(ch)
                }
                closeDefaultChannel()
            }
        } finally {
            // Runs on normal end, failure or cancellation, so downstream collection of groups
            // always ends.
            groupChannel.close()
        }
    }
}
