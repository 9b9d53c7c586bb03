/*
 * Splits a character stream into an ordered series of groups: plain text goes to untagged default
 * groups, and text a plugin claims goes to groups tagged with that plugin. A launched coroutine
 * copies upstream characters into an unbounded buffer, and the main loop reads replayed characters
 * first, then that buffer. While no plugin is active, each character goes to every plugin and is
 * buffered with each plugin's result, until one plugin reaches PROCESSING or none is TRYING. While
 * a plugin is active, characters go only to it until it leaves PROCESSING. groupChannel is closed
 * both when the loop finishes and when an exception is thrown.
 */
package com.ai.assistance.operit.util.stream

import com.ai.assistance.operit.util.stream.plugins.PluginState
import com.ai.assistance.operit.util.stream.plugins.StreamPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class SplitByCollectAction(
        private val plugins: List<StreamPlugin>,
        private val groupChannel: Channel<StreamGroup<StreamPlugin>>,
        private val upstream: Stream<Char>
) {
    /** 执行分组操作：先缓冲判定，再根据插件状态分发到默认组或插件组。 */
    suspend fun invoke(scope: CoroutineScope) {
        try {
            // Plugins are initialised before any processChar call.
            plugins.forEach { it.initPlugin() }

            var defaultGroupChannel: Channel<Char>? = null
            var lastEffectivePlugin: StreamPlugin? = null
            var pluginChannel: Channel<Char>? = null

            val inputBuffer = ArrayList<Char>()
            // Entry i holds every plugin's accept result for inputBuffer[i], so both lists always
            // grow and clear together.
            val inputRecord = ArrayList<Map<StreamPlugin, Boolean>>()
            // 需要重新处理的字符，优先于上游字符读取
            val pendingChars = ArrayDeque<Char>()

            val charBuffer = Channel<Char>(Channel.UNLIMITED)

            // An open default channel is reused, so back-to-back flushes extend the same default
            // group until something closes it.
            suspend fun openDefaultGroupChannel() {
                if (defaultGroupChannel == null) {
                    val newChannel = Channel<Char>(Channel.UNLIMITED)
                    defaultGroupChannel = newChannel
                    val stream = newChannel.consumeAsFlow().map { it.toString() }.asStream()
                    groupChannel.send(StreamGroup(tag = null, stream = stream))
                }
            }

            suspend fun closeDefaultGroupChannel() {
                defaultGroupChannel?.close()
                defaultGroupChannel = null
            }

            // Setting lastEffectivePlugin switches the main loop into the active-plugin branch for
            // the following characters.
            suspend fun openPluginChannel(plugin: StreamPlugin) {
                val newChannel = Channel<Char>(Channel.UNLIMITED)
                pluginChannel = newChannel
                lastEffectivePlugin = plugin
                val stream = newChannel.consumeAsFlow().map { it.toString() }.asStream()
                groupChannel.send(StreamGroup(tag = plugin, stream = stream))
            }

            suspend fun closePluginChannel() {
                pluginChannel?.close()
                pluginChannel = null
                lastEffectivePlugin = null
            }

            // Closing charBuffer after upstream ends makes receiveCatching yield null, which ends
            // the main loop.
            scope.launch {
                upstream.collect {
                    charBuffer.send(it)
                }
                charBuffer.close()
            }

            // 上一个字符是否为换行（开头视为新行）
            var isInNewLine = true

            while (scope.coroutineContext.isActive) {
                val char = if (pendingChars.isNotEmpty()) {
                    pendingChars.removeFirst()
                } else {
                    // Replayed characters take priority, and the loop stops once the buffer is
                    // closed and drained.
                    charBuffer.receiveCatching().getOrNull() ?: break
                }
                val isCurrentNewLine = char == '\n'
                // 进入处理阶段
                val currentProcessPlugin = lastEffectivePlugin
                if (currentProcessPlugin != null) {
                    // The plugin is told whether the previous character was a newline, with the
                    // start of input counting as one.
                    val processResult = currentProcessPlugin.processChar(char, isInNewLine)
                    if (processResult) {
                        pluginChannel?.send(char)
                    }
                    when (currentProcessPlugin.state) {
                        // 如果插件仍然在处理
                        PluginState.PROCESSING -> {
                            isInNewLine = isCurrentNewLine
                            continue
                        }
                        // 插件等待后续字符确认是否继续
                        PluginState.WAITFOR -> {
                            // One character of lookahead decides a WAITFOR state. If the plugin
                            // returns to PROCESSING, both characters stay in the plugin group.
                            // Otherwise the lookahead and then the accepted current character are
                            // pushed onto the front of pendingChars, so they are reread in their
                            // original order. For example, accepted 'x' followed by a rejected 'y'
                            // gives pendingChars [x, y].
                            val replayBuffer = mutableListOf<Char>()
                            if (processResult) {
                                replayBuffer.add(char)
                            }
                            val nextChar = try {
                                charBuffer.receiveCatching().getOrNull()
                            } catch (e: Exception) {
                                null
                            }
                            if (nextChar != null) {
                                val nextResult = currentProcessPlugin.processChar(nextChar, isCurrentNewLine)
                                if (currentProcessPlugin.state == PluginState.PROCESSING) {
                                    if (nextResult) {
                                        pluginChannel?.send(nextChar)
                                    }
                                    isInNewLine = nextChar == '\n'
                                    continue
                                }
                                pendingChars.addFirst(nextChar)
                            }
                            // 把缓冲的字符放回队列重新处理
                            replayBuffer.reversed().forEach { c ->
                                pendingChars.addFirst(c)
                            }
                        }
                        else -> {}
                    }
                    // Any state other than PROCESSING reaching here ends the plugin group, and the
                    // next character goes through matching again.
                    closePluginChannel()
                    isInNewLine = isCurrentNewLine
                } else {
                    inputBuffer.add(char)
                    // 开始进行匹配
                    inputRecord += plugins.associateWith { it.processChar(char, isInNewLine) }
                    val currentTrying = plugins.filter { it.state == PluginState.TRYING }
                    // find returns the first PROCESSING plugin in list order, so earlier plugins
                    // win ties.
                    val currentEffect = plugins.find { it.state == PluginState.PROCESSING }
                    if (currentEffect != null) {
                        val otherTrying = plugins.filter { it != currentEffect && it.state == PluginState.TRYING }
                        // 有插件开始处理：切换到插件组，并发送已被该插件接受的缓冲字符
                        closeDefaultGroupChannel()
                        openPluginChannel(currentEffect)
                        // Only characters this plugin accepted are forwarded. For example, buffer
                        // "ab" with records [{P:true}, {P:false}] sends just 'a'.
                        inputBuffer.forEachIndexed { index, c ->
                            if (inputRecord[index][currentEffect] == true) {
                                pluginChannel?.send(c)
                            }
                        }
                        inputBuffer.clear()
                        inputRecord.clear()
                        // The winning plugin keeps its state, and all the others start fresh for
                        // the next match.
                        plugins.forEach { if (it != currentEffect) it.reset() }
                    } else if (!plugins.any { it.state == PluginState.TRYING }) {
                        // 当所有插件都没活动的时候，缓冲字符归入默认组
                        openDefaultGroupChannel()
                        // Once no plugin is still trying, the buffered characters can no longer
                        // match and are flushed as plain text.
                        inputBuffer.forEach { defaultGroupChannel?.send(it) }
                        // 我们重置状态，因为丢弃到默认通道了
                        inputBuffer.clear()
                        inputRecord.clear()
                        plugins.forEach { it.reset() }
                    }
                    isInNewLine = isCurrentNewLine
                }
            }
            // Closing these channels ends the streams of whichever groups are still open.
            closeDefaultGroupChannel()
            closePluginChannel()

            // Characters still under trial when upstream ended go to one final default group.
            if (inputBuffer.isNotEmpty()) {
                openDefaultGroupChannel()
                inputBuffer.forEach { defaultGroupChannel?.send(it) }
                closeDefaultGroupChannel()
            }

            groupChannel.close()
        } catch (e: Throwable) {
            // The channel is closed before rethrowing so that group consumers stop waiting.
            groupChannel.close()
            throw e
        }
    }
}
