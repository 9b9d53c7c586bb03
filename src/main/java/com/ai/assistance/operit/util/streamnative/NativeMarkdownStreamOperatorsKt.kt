/*
 * Splits a character stream into typed markdown groups by feeding text deltas to a native splitter
 * session and routing the spans it reports into per-group string channels.
 * collectNativeMarkdownSplit appends upstream characters to a full-text buffer and a pending
 * buffer, and flushDelta drains the pending text into the session, decodes the returned integer
 * triples into actions, and opens, closes or writes channels accordingly. Each newly opened
 * channel is announced on groupChannel as a StreamGroup whose type is null for plain text. At most
 * one default and one plugin channel are open at once.
 */
package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamGroup
import com.ai.assistance.operit.util.stream.StreamLogger
import com.ai.assistance.operit.util.stream.asStream
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Flush policy: a null flushIntervalMs starts no timer, a value of zero or less flushes after
 * every character, and a positive value flushes on a timer. Independently of the timer, a flush
 * happens whenever pending text reaches maxDeltaChars (64 means every 64 characters), and once
 * more when upstream ends.
 */
internal suspend fun CoroutineScope.collectNativeMarkdownSplit(
        sessionFactory: () -> NativeMarkdownSplitter.Session,
        initialContent: String,
        flushIntervalMs: Long?,
        upstream: Stream<Char>,
        debugTag: String,
        groupChannel: Channel<StreamGroup<MarkdownProcessorType>>,
        maxDeltaChars: Int?
) {
    val session = sessionFactory()
    // textBuilder holds all text seen so far, because the session reports spans as offsets into
    // the whole text, including initialContent.
    val textBuilder = StringBuilder().apply { append(initialContent) }
    val pendingBuilder = StringBuilder()
    if (initialContent.isNotEmpty()) {
        // The initial text goes straight to the session rather than into pendingBuilder, and any
        // spans returned by this push are not routed.
        session.push(initialContent)
    }

    // flushMutex keeps the timer and the collector from flushing at the same time, and textMutex
    // guards both builders, which both coroutines touch.
    val flushMutex = Mutex()
    val textMutex = Mutex()
    // The holders let the helper functions swap channel references shared across flushes, and a
    // null element means no channel is open.
    val defaultChannel = Ref.ObjectRef<Channel<String>>()
    val pluginChannel = Ref.ObjectRef<Channel<String>>()
    val currentPluginType = Ref.ObjectRef<MarkdownProcessorType?>()

    val flushJob =
            if (flushIntervalMs == null || flushIntervalMs <= 0) {
                null
            } else {
                // This loop runs until the finally block cancels it.
                launch {
                    while (true) {
                        delay(flushIntervalMs)
                        flushDelta(
                                flushMutex = flushMutex,
                                textMutex = textMutex,
                                session = session,
                                pluginChannel = pluginChannel,
                                defaultChannel = defaultChannel,
                                currentPluginType = currentPluginType,
                                pendingBuilder = pendingBuilder,
                                textBuilder = textBuilder,
                                groupChannel = groupChannel
                        )
                    }
                }
            }

    try {
        try {
            // 收集上游字符
            upstream.collect { char ->
                val pendingLength = textMutex.withLock {
                    textBuilder.append(char)
                    pendingBuilder.append(char)
                    pendingBuilder.length
                }

                // With zero or less, every character is flushed at once, so maxDeltaChars has no
                // effect.
                if (flushIntervalMs != null && flushIntervalMs <= 0) {
                    flushDelta(
                            flushMutex = flushMutex,
                            textMutex = textMutex,
                            session = session,
                            pluginChannel = pluginChannel,
                            defaultChannel = defaultChannel,
                            currentPluginType = currentPluginType,
                            pendingBuilder = pendingBuilder,
                            textBuilder = textBuilder,
                            groupChannel = groupChannel
                    )
                } else if (maxDeltaChars != null && pendingLength >= maxDeltaChars) {
                    flushDelta(
                            flushMutex = flushMutex,
                            textMutex = textMutex,
                            session = session,
                            pluginChannel = pluginChannel,
                            defaultChannel = defaultChannel,
                            currentPluginType = currentPluginType,
                            pendingBuilder = pendingBuilder,
                            textBuilder = textBuilder,
                            groupChannel = groupChannel
                    )
                }
            }
            // 上游结束后刷新剩余内容
            flushDelta(
                    flushMutex = flushMutex,
                    textMutex = textMutex,
                    session = session,
                    pluginChannel = pluginChannel,
                    defaultChannel = defaultChannel,
                    currentPluginType = currentPluginType,
                    pendingBuilder = pendingBuilder,
                    textBuilder = textBuilder,
                    groupChannel = groupChannel
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown without being logged as a failure.
            throw e
        } catch (e: Exception) {
            StreamLogger.e(debugTag, "nativeMarkdownSplitBy failed: ${e.message}", e)
            throw e
        } finally {
            // NonCancellable lets the timer be stopped and joined even while this coroutine is
            // being cancelled, so no timed flush can write after the channels below are closed.
            withContext(NonCancellable) { flushJob?.cancelAndJoin() }
            closeDefaultChannel(defaultChannel)
            closePluginChannel(pluginChannel, currentPluginType)
        }
    } finally {
        // The outer finally ends the group stream and frees the native session even if closing the
        // inner channels throws.
        groupChannel.close()
        session.destroy()
    }
}


/**
 * Returns early if the channel is already open, so consecutive plain-text spans share one group.
 */
private suspend fun openDefaultChannel(
        defaultChannel: Ref.ObjectRef<Channel<String>>,
        groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) {
    if (defaultChannel.element != null) return
    // An unlimited buffer means send never suspends while flushDelta holds its locks.
    val channel = Channel<String>(Channel.UNLIMITED)
    defaultChannel.element = channel
    val stream = channel.consumeAsFlow().asStream()
    groupChannel.send(StreamGroup(null, stream))
}

private suspend fun closeDefaultChannel(defaultChannel: Ref.ObjectRef<Channel<String>>) {
    defaultChannel.element?.close()
    defaultChannel.element = null
}

/**
 * This does not close a previous channel, so callers close the plugin channel first when switching
 * types.
 */
private suspend fun openPluginChannel(
        pluginChannel: Ref.ObjectRef<Channel<String>>,
        currentPluginType: Ref.ObjectRef<MarkdownProcessorType?>,
        groupChannel: Channel<StreamGroup<MarkdownProcessorType>>,
        type: MarkdownProcessorType
) {
    val channel = Channel<String>(Channel.UNLIMITED)
    pluginChannel.element = channel
    currentPluginType.element = type
    val stream = channel.consumeAsFlow().asStream()
    groupChannel.send(StreamGroup(type, stream))
}

private suspend fun closePluginChannel(
        pluginChannel: Ref.ObjectRef<Channel<String>>,
        currentPluginType: Ref.ObjectRef<MarkdownProcessorType?>
) {
    pluginChannel.element?.close()
    pluginChannel.element = null
    currentPluginType.element = null
}

/**
 * Each call takes the whole pending delta, pushes it to the session and applies the returned
 * actions in order, all under flushMutex.
 */
internal suspend fun flushDelta(
        flushMutex: Mutex,
        textMutex: Mutex,
        session: NativeMarkdownSplitter.Session,
        pluginChannel: Ref.ObjectRef<Channel<String>>,
        defaultChannel: Ref.ObjectRef<Channel<String>>,
        currentPluginType: Ref.ObjectRef<MarkdownProcessorType?>,
        pendingBuilder: StringBuilder,
        textBuilder: StringBuilder,
        groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) {
    data class Action(val type: MarkdownProcessorType?, val text: String?)

    flushMutex.withLock {
        /**
         * The pending text is taken and cleared under textMutex, so the collector can keep
         * appending while the session runs.
         */
        val delta = textMutex.withLock {
            if (pendingBuilder.isEmpty()) {
                null
            } else {
                val startDelta = pendingBuilder.toString()
                pendingBuilder.setLength(0)
                startDelta
            }
        } ?: return

        val out = session.push(delta)
        if (out.isEmpty()) return

        // 每个动作占三个整数：类型、起始位置、结束位置
        val actions = ArrayList<Action>(out.size / 3)
        textMutex.withLock {
            var i = 0
            // A trailing incomplete triple is ignored.
            while (i + 2 < out.size) {
                val typeId = out[i]
                val start = out[i + 1]
                val end = out[i + 2]
                i += 3

                // A negative type id marks a boundary, which closes both open channels.
                if (typeId < 0) {
                    actions.add(Action(null, null))
                } else {
                    // Unknown type ids are treated as plain text.
                    val type = typeId.toMarkdownTypeOrNull() ?: MarkdownProcessorType.PLAIN_TEXT
                    // Spans outside textBuilder are skipped, for example end 12 when only 10
                    // characters exist, while start 5 and end 12 on a longer text yield 7
                    // characters.
                    if (start < 0 || end < 0 || start > end || end > textBuilder.length) {
                        continue
                    }
                    actions.add(Action(type, textBuilder.substring(start, end)))
                }
            }
        }

        /**
         * Channel operations run outside textMutex, so appending upstream characters is never
         * blocked by sends.
         */
        for (a in actions) {
            val type = a.type
            if (type == null) {
                closeDefaultChannel(defaultChannel)
                closePluginChannel(pluginChannel, currentPluginType)
                continue
            }

            val actionText = a.text ?: ""
            val isPlainText = type == MarkdownProcessorType.PLAIN_TEXT
            // A plain-text span ends any plugin group and joins or opens the default group, even
            // when its text is empty.
            if (isPlainText) {
                if (pluginChannel.element != null) {
                    closePluginChannel(pluginChannel, currentPluginType)
                }
                openDefaultChannel(defaultChannel, groupChannel)
                if (actionText.isNotEmpty()) {
                    defaultChannel.element?.send(actionText)
                }
                continue
            } else {
                if (defaultChannel.element != null) {
                    closeDefaultChannel(defaultChannel)
                }
                // The same type keeps writing to the current plugin group, while a different type
                // ends it and announces a new one.
                if (currentPluginType.element == null) {
                    openPluginChannel(pluginChannel, currentPluginType, groupChannel, type)
                } else if (currentPluginType.element != type) {
                    closePluginChannel(pluginChannel, currentPluginType)
                    openPluginChannel(pluginChannel, currentPluginType, groupChannel, type)
                }
            }

            // An empty span can still open or switch a group but sends nothing.
            if (actionText.isNotEmpty()) {
                pluginChannel.element?.send(actionText)
            }
        }
    }
}
