/*
 * Splits streamed markdown into a series of typed sub-streams. Each upstream chunk is added to the
 * whole text and to a pending delta. The delta is pushed to a native splitter session when a chunk
 * has a newline, when the delta reaches the size limit, on a timer, or after every chunk when
 * neither is set. The session returns typed ranges over the whole text. Their characters go into
 * the one open default channel or the one open plugin channel, and each new channel is announced
 * on groupChannel as a StreamGroup. deltaMutex serializes flushes, and splitMutex guards the two
 * builders that the collector and the timer share.
 */
package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamGroup
import com.ai.assistance.operit.util.stream.StreamLogger
import com.ai.assistance.operit.util.stream.asStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds at most one open default channel and at most one plugin channel with its type. It changes
 * only inside flushDelta under deltaMutex, or during teardown once the timer has been joined.
 */
private class SplitChannels {
    var defaultChannel: Channel<Char>? = null
    var pluginChannel: Channel<Char>? = null
    var pluginType: MarkdownProcessorType? = null
}

/**
 * One decoded step: a null type closes every open channel, otherwise the text is the substring of
 * the whole text to emit under that type.
 */
private data class Action(
    val type: MarkdownProcessorType?,
    val text: String?
)

internal suspend fun CoroutineScope.collectNativeMarkdownSplit(
    sessionFactory: () -> NativeMarkdownSplitter.Session,
    flushIntervalMs: Long?,
    upstream: Stream<String>,
    debugTag: String,
    groupChannel: Channel<StreamGroup<MarkdownProcessorType>>,
    maxDeltaChars: Int?
) {
    val session = sessionFactory()
    val deltaBuffer = StringBuilder()
    /**
     * split keeps everything received so far because the session's start and end indices point
     * into it, while deltaBuffer keeps only text not yet pushed.
     */
    val split = StringBuilder()

    val deltaMutex = Mutex()
    val splitMutex = Mutex()

    val channels = SplitChannels()

    /**
     * A timer runs only for a positive interval; null or zero leaves flushing to collectDeltas.
     */
    val flushJob: Job? =
        if (flushIntervalMs != null && flushIntervalMs > 0) {
            launch {
                flushJob(
                    flushIntervalMs = flushIntervalMs,
                    deltaMutex = deltaMutex,
                    splitMutex = splitMutex,
                    session = session,
                    channels = channels,
                    deltaBuffer = deltaBuffer,
                    split = split,
                    groupChannel = groupChannel
                )
            }
        } else {
            null
        }

    try {
        try {
            upstream.collect(
                collectDeltas(
                    flushIntervalMs = flushIntervalMs,
                    maxDeltaChars = maxDeltaChars,
                    splitMutex = splitMutex,
                    split = split,
                    deltaBuffer = deltaBuffer,
                    deltaMutex = deltaMutex,
                    session = session,
                    channels = channels,
                    groupChannel = groupChannel
                )
            )
            // Pushes any tail that neither ended in a newline nor reached the size limit.
            flushDelta(
                deltaMutex = deltaMutex,
                splitMutex = splitMutex,
                session = session,
                channels = channels,
                deltaBuffer = deltaBuffer,
                split = split,
                groupChannel = groupChannel
            )
        } catch (e: Exception) {
            StreamLogger.e(debugTag, "nativeMarkdownSplitBy failed: ${e.message}", e)
            throw e
        } finally {
            // NonCancellable lets the timer be cancelled and joined even while this coroutine is
            // being cancelled, so no flush can touch the channels after they are closed below.
            withContext(NonCancellable) { flushJob?.cancelAndJoin() }
            closeDefaultChannel(channels)
            closePluginChannel(channels)
        }
    } finally {
        // Runs even on failure, so consumers of groupChannel see its end and the session is
        // destroyed once.
        groupChannel.close()
        session.destroy()
    }
}

// Flushes the buffered delta every interval until cancelled.
private suspend fun flushJob(
    flushIntervalMs: Long,
    deltaMutex: Mutex,
    splitMutex: Mutex,
    session: NativeMarkdownSplitter.Session,
    channels: SplitChannels,
    deltaBuffer: StringBuilder,
    split: StringBuilder,
    groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) {
    // Ends only when cancelAndJoin cancels it at the delay.
    while (true) {
        delay(flushIntervalMs)
        flushDelta(
            deltaMutex = deltaMutex,
            splitMutex = splitMutex,
            session = session,
            channels = channels,
            deltaBuffer = deltaBuffer,
            split = split,
            groupChannel = groupChannel
        )
    }
}

// Appends each chunk to the whole text and the delta; a newline, a full delta, or having neither
// an interval nor a size limit flushes at once.
private fun collectDeltas(
    flushIntervalMs: Long?,
    maxDeltaChars: Int?,
    splitMutex: Mutex,
    split: StringBuilder,
    deltaBuffer: StringBuilder,
    deltaMutex: Mutex,
    session: NativeMarkdownSplitter.Session,
    channels: SplitChannels,
    groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
): FlowCollector<String> = FlowCollector { value ->
    val shouldFlush = splitMutex.withLock {
        split.append(value)
        deltaBuffer.append(value)
        // Example: with maxDeltaChars 64, a chunk that brings the delta to 70 characters requests
        // a flush; a limit of zero or below disables this check.
        value.contains('\n') ||
            (maxDeltaChars != null && maxDeltaChars > 0 && deltaBuffer.length >= maxDeltaChars)
    }
    // With no positive interval and a null limit nothing else would flush, so every chunk is
    // pushed at once.
    if (((flushIntervalMs == null || flushIntervalMs <= 0) && maxDeltaChars == null) || shouldFlush) {
        flushDelta(
            deltaMutex = deltaMutex,
            splitMutex = splitMutex,
            session = session,
            channels = channels,
            deltaBuffer = deltaBuffer,
            split = split,
            groupChannel = groupChannel
        )
    }
}

private fun closeDefaultChannel(channels: SplitChannels) {
    channels.defaultChannel?.close()
    channels.defaultChannel = null
}

private fun closePluginChannel(channels: SplitChannels) {
    channels.pluginChannel?.close()
    channels.pluginChannel = null
    channels.pluginType = null
}

private suspend fun openDefaultChannel(
    channels: SplitChannels,
    groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) {
    // A default channel that is already open keeps receiving text instead of starting a new group.
    if (channels.defaultChannel != null) return
    val ch = Channel<Char>(Channel.UNLIMITED)
    channels.defaultChannel = ch
    // Unlimited capacity means send never suspends, and the group's stream turns each character
    // into a one-character string.
    groupChannel.send(StreamGroup(null, ch.consumeAsFlow().map { it.toString() }.asStream()))
}

private suspend fun openPluginChannel(
    channels: SplitChannels,
    groupChannel: Channel<StreamGroup<MarkdownProcessorType>>,
    type: MarkdownProcessorType
) {
    // Overwrites without closing, so callers must close any previous plugin channel first.
    val ch = Channel<Char>(Channel.UNLIMITED)
    channels.pluginChannel = ch
    channels.pluginType = type
    groupChannel.send(StreamGroup(type, ch.consumeAsFlow().map { it.toString() }.asStream()))
}

private suspend fun flushDelta(
    deltaMutex: Mutex,
    splitMutex: Mutex,
    session: NativeMarkdownSplitter.Session,
    channels: SplitChannels,
    deltaBuffer: StringBuilder,
    split: StringBuilder,
    groupChannel: Channel<StreamGroup<MarkdownProcessorType>>
) {
    // deltaMutex is held for the whole flush so pushes and channel switches from the timer and the
    // collector never interleave. splitMutex is held only briefly, so the collector can keep
    // appending while the session works.
    deltaMutex.withLock {
        val deltaToProcess = splitMutex.withLock {
            // A null result makes the elvis return from flushDelta, so an empty delta pushes
            // nothing.
            if (deltaBuffer.isEmpty()) return@withLock null
            val s = deltaBuffer.toString()
            deltaBuffer.setLength(0)
            s
        } ?: return

        // push() returns flat triples of (typeId, start, end); a negative typeId closes the open channels
        val flat = session.push(deltaToProcess)
        if (flat.isEmpty()) return

        val actions = ArrayList<Action>(flat.size / 3)

        splitMutex.withLock {
            var i = 0
            // Only whole triples are read, and a trailing partial one is ignored. Example:
            // [t,0,5,-1,0,0] gives an action for t with split[0,5) followed by a close action.
            while (i + 2 < flat.size) {
                val typeId = flat[i]
                i += 3
                if (typeId < 0) {
                    actions.add(Action(null, null))
                    continue
                }

                // Unknown ids fall back to plain text.
                val type = typeId.toMarkdownTypeOrNull() ?: MarkdownProcessorType.PLAIN_TEXT
                val startIndex = flat[i - 2]
                val endIndex = flat[i - 1]
                // Ranges that fall outside the whole text are dropped without an action.
                if (startIndex < 0 || endIndex < 0 || startIndex > endIndex || endIndex > split.length) {
                    continue
                }

                // Substrings are copied under splitMutex so the builder is not appended to while
                // it is read. Sending happens after the lock is released.
                actions.add(Action(type, split.substring(startIndex, endIndex)))
            }
        }

        for (a in actions) {
            val type = a.type
            if (type == null) {
                closeDefaultChannel(channels)
                closePluginChannel(channels)
                continue
            }

            val text = a.text ?: ""
            // Plain text closes any plugin channel, then reuses or opens the default channel.
            if (type == MarkdownProcessorType.PLAIN_TEXT) {
                if (channels.pluginChannel != null) {
                    closePluginChannel(channels)
                }
                openDefaultChannel(channels, groupChannel)
                for (c in text) {
                    channels.defaultChannel?.send(c)
                }
                continue
            }

            if (channels.defaultChannel != null) {
                closeDefaultChannel(channels)
            }

            // The same type keeps the current plugin channel. A different type closes it and
            // starts a new group.
            if (channels.pluginType == null) {
                openPluginChannel(channels, groupChannel, type)
            } else if (channels.pluginType != type) {
                closePluginChannel(channels)
                openPluginChannel(channels, groupChannel, type)
            }

            for (c in text) {
                channels.pluginChannel?.send(c)
            }
        }
    }
}
