/*
 * Holds a snapshot of music playback state as a serializable tool result and renders it as a
 * multi-line text report. Optional text fields are left out when null or blank, while position,
 * buffered position, volume and loop are always printed.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

@Serializable
data class MusicPlaybackResultData(
        val state: String,
        val source: String? = null,
        val sourceType: String? = null,
        val title: String? = null,
        val artist: String? = null,
        val durationMs: Long? = null,
        val positionMs: Long = 0L,
        val bufferedPositionMs: Long = 0L,
        val volume: Float = 1f,
        val loop: Boolean = false,
        val queueIndex: Int? = null,
        val queueSize: Int? = null,
        val message: String = ""
) : ToolResultData() {
    override fun toString(): String {
        return buildString {
            append("Music Playback Result:\n")
            append("State: $state\n")
            if (!title.isNullOrBlank()) append("Title: $title\n")
            if (!artist.isNullOrBlank()) append("Artist: $artist\n")
            if (!source.isNullOrBlank()) append("Source: $source\n")
            if (!sourceType.isNullOrBlank()) append("Source Type: $sourceType\n")
            // Duration appears only when known, with no unit conversion, so 5000 prints "Duration:
            // 5000ms".
            durationMs?.let { append("Duration: ${it}ms\n") }
            append("Position: ${positionMs}ms\n")
            append("Buffered Position: ${bufferedPositionMs}ms\n")
            append("Volume: $volume\n")
            append("Loop: $loop\n")
            // The queue line needs both values; one alone prints nothing.
            if (queueIndex != null && queueSize != null) {
                // The index is shown one-based, so index 0 of size 3 prints "Queue: 1/3".
                append("Queue: ${queueIndex + 1}/$queueSize\n")
            }
            if (message.isNotBlank()) append("Message: $message\n")
        }
    }
}
