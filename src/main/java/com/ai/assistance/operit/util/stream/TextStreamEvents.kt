package com.ai.assistance.operit.util.stream

/** Kinds of revision events a text stream can carry beside its text. */
enum class TextStreamEventType {
    /** Remember the text so far under an id. */
    SAVEPOINT,

    /** Go back to the text remembered under an id. */
    ROLLBACK
}

data class TextStreamEvent(val eventType: TextStreamEventType, val id: String)

/** A stream that carries revision events on a side channel. */
interface TextStreamEventCarrier {
    val eventChannel: Stream<TextStreamEvent>
}

/** A stream whose text continues text that is already shown (after a rollback). */
interface StreamRollbackPrefix {
    val rollbackPrefix: String
}

private class EventCarrierStream<T>(
    upstream: Stream<T>,
    override val eventChannel: Stream<TextStreamEvent>
) : Stream<T> by upstream, TextStreamEventCarrier

private class RollbackPrefixStream<T>(
    upstream: Stream<T>,
    override val rollbackPrefix: String
) : Stream<T> by upstream, StreamRollbackPrefix

private class EventCarrierRollbackPrefixStream<T>(
    upstream: Stream<T>,
    override val eventChannel: Stream<TextStreamEvent>,
    override val rollbackPrefix: String
) : Stream<T> by upstream, TextStreamEventCarrier, StreamRollbackPrefix

/** This stream's values with [eventChannel] attached; a rollback prefix it has is kept. */
fun <T> Stream<T>.withTextEventChannel(eventChannel: Stream<TextStreamEvent>): Stream<T> {
    val prefix = (this as? StreamRollbackPrefix)?.rollbackPrefix
    return if (prefix == null) {
        EventCarrierStream(this, eventChannel)
    } else {
        EventCarrierRollbackPrefixStream(this, eventChannel, prefix)
    }
}

/** This stream's values with [rollbackPrefix] attached; an event channel it has is kept. */
fun <T> Stream<T>.withRollbackPrefix(rollbackPrefix: String): Stream<T> {
    val events = (this as? TextStreamEventCarrier)?.eventChannel
    return if (events == null) {
        RollbackPrefixStream(this, rollbackPrefix)
    } else {
        EventCarrierRollbackPrefixStream(this, events, rollbackPrefix)
    }
}

/**
 * Accumulates streamed text and remembers it at savepoints, so a rollback can return to the text
 * as it was at a savepoint. Not thread-safe: callers hold a lock.
 */
class TextStreamRevisionTracker {
    private val content = StringBuilder()
    private val savepoints = LinkedHashMap<String, Int>()

    /** Appends a chunk; returns the whole text so far. */
    fun append(chunk: String): CharSequence {
        content.append(chunk)
        return content
    }

    fun currentContent(): CharSequence = content

    fun savepoint(id: String) {
        savepoints[id] = content.length
    }

    /**
     * Cuts the text back to the savepoint [id] and returns it; savepoints made after it are
     * dropped. An unknown id returns null and changes nothing.
     */
    fun rollback(id: String): CharSequence? {
        val length = savepoints[id] ?: return null
        content.setLength(length)
        val iterator = savepoints.entries.iterator()
        var after = false
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (after) iterator.remove()
            if (entry.key == id) after = true
        }
        return content
    }
}
