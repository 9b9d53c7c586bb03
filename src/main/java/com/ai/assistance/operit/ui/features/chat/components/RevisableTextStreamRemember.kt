/*
 * Turns a text stream that also carries savepoint and rollback events into a stream the chat UI
 * can show. One effect per source runs two coroutines: one collects text chunks, records them in a
 * revision tracker and forwards them to the current output stream, and the other collects events
 * and moves the tracker. Both coroutines share the tracker and a mutable output-stream reference
 * under one mutex. A successful rollback creates a new output stream and publishes it, wrapped
 * with the committed text, through Compose state. Recomposition then picks up the new stream.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.ai.assistance.operit.util.stream.MutableSharedStream
import com.ai.assistance.operit.util.stream.MutableSharedStreamImpl
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.TextStreamEventCarrier
import com.ai.assistance.operit.util.stream.TextStreamEventType
import com.ai.assistance.operit.util.stream.TextStreamRevisionTracker
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Remembers a revision-aware text-output view over [sourceStream].
 *
 * When [sourceStream] carries savepoint / rollback events, raw output is recorded in a
 * [TextStreamRevisionTracker] and re-emitted through a [MutableSharedStream]. On each
 * rollback the output switches to a fresh stream that first replays the committed text,
 * and the previous stream's replay cache is reset.
 */
@Composable
fun rememberRevisableTextStream(sourceStream: Stream<String>): Stream<String> {
    // A stream without an event channel cannot be revised, so it is returned as is and no state or
    // effect is created.
    if (sourceStream !is TextStreamEventCarrier) {
        return sourceStream
    }

    // Keyed on the source, so a new source gets its own holder; this first stream is only a
    // placeholder until the effect assigns its own.
    val displayStream = remember(sourceStream) {
        mutableStateOf<Stream<String>>(MutableSharedStream(replay = Int.MAX_VALUE))
    }

    LaunchedEffect(sourceStream) {
        val tracker = TextStreamRevisionTracker()
        val mutex = Mutex()
        // Shared by both coroutines and read or replaced only inside the mutex.
        var outputStream: MutableSharedStream<String> = MutableSharedStream(replay = Int.MAX_VALUE)
        displayStream.value = outputStream

        coroutineScope {
            val eventJob = launch {
                sourceStream.eventChannel.collect { event ->
                    when (event.eventType) {
                        TextStreamEventType.SAVEPOINT -> {
                            mutex.withLock { tracker.savepoint(event.id) }
                        }
                        TextStreamEventType.ROLLBACK -> {
                            val snapshot: Triple<MutableSharedStream<String>, MutableSharedStream<String>, String>? =
                                mutex.withLock {
                                    // If the tracker returns null for this id, the lambda yields
                                    // null and the output stays unchanged.
                                    val committed = tracker.rollback(event.id)?.toString()
                                        ?: return@withLock null
                                    val next: MutableSharedStream<String> = MutableSharedStream(replay = Int.MAX_VALUE)
                                    // Swapping here, under the lock that append also takes, keeps
                                    // the tracker's text and the choice of target stream
                                    // consistent.
                                    val previous = outputStream
                                    outputStream = next
                                    Triple(
                                        previous,
                                        next,
                                        committed,
                                    )
                                }
                            // A null snapshot means nothing was rolled back, so this event is
                            // skipped.
                            if (snapshot == null) return@collect
                            val (previous, next, committed) = snapshot
                            displayStream.value =
                                RollbackTailStream(next, committed)
                            // Runs after the new stream is published, so the UI has moved off the
                            // old stream before its cache is reset.
                            previous.resetReplayCache()
                        }
                    }
                }
            }
            try {
                sourceStream.collect { chunk ->
                    val target = mutex.withLock {
                        tracker.append(chunk)
                        outputStream
                    }
                    // Emitted outside the lock, so a suspending emit does not hold up savepoint or
                    // rollback handling.
                    target.emit(chunk)
                }
            } finally {
                // When the source ends or fails, event collection stops first; then only the
                // stream current at that point is closed.
                eventJob.cancelAndJoin()
                (outputStream as? MutableSharedStreamImpl<String>)?.close()
            }
        }
    }

    // Reading the state during composition makes each later swap trigger a recomposition.
    return displayStream.value
}
