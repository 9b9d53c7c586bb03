/*
 * Holds the outcome of one FFmpeg command (the command text, return code, log output, elapsed
 * time, and optionally an output file path and parsed media details) as a serializable
 * ToolResultData. The nested MediaInfo keeps video and audio streams in separate StreamInfo lists,
 * and toString turns the whole object into a plain-text report.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** FFmpeg execution result */
@Serializable
data class FFmpegResultData(
        val command: String,
        val returnCode: Int,
        val output: String,
        val duration: Long,
        val outputFile: String? = null,
        val mediaInfo: MediaInfo? = null
) : ToolResultData() {
    /** Media file information */
    @Serializable
    data class MediaInfo(
            val format: String,
            val duration: String,
            val bitrate: String,
            val videoStreams: List<StreamInfo>,
            val audioStreams: List<StreamInfo>
    )

    /** Stream information */
    @Serializable
    data class StreamInfo(
            val index: Int,
            val codecType: String,
            val codecName: String,
            val resolution: String? = null,
            val frameRate: String? = null,
            val sampleRate: String? = null,
            val channels: Int? = null
    )

    /** Returns a string representation of the result. */
    override fun toString(): String {
        /**
         * The report always starts with command, return code and duration, where duration is
         * printed with an "ms" suffix whatever unit it was filled with.
         */
        return buildString {
            append("FFmpeg Execution Result:\n")
            append("Command: $command\n")
            append("Return Code: $returnCode\n")
            append("Execution Time: ${duration}ms\n")

            // Null optional fields are skipped entirely rather than printed as "null".
            if (outputFile != null) {
                append("Output File: $outputFile\n")
            }

            if (mediaInfo != null) {
                append("\nMedia Information:\n")
                append("Format: ${mediaInfo.format}\n")
                append("Duration: ${mediaInfo.duration}\n")
                append("Bitrate: ${mediaInfo.bitrate}\n")

                // An empty stream list drops its whole heading. Video entries show only resolution
                // and frame rate, audio entries only sample rate and channels, and codecType is
                // never printed.
                if (mediaInfo.videoStreams.isNotEmpty()) {
                    append("\nVideo Streams:\n")
                    mediaInfo.videoStreams.forEach { stream ->
                        append("  Index: ${stream.index}\n")
                        append("  Codec: ${stream.codecName}\n")
                        stream.resolution?.let { append("  Resolution: $it\n") }
                        stream.frameRate?.let { append("  Frame Rate: $it\n") }
                        // Each stream block ends with a blank line so consecutive streams stay
                        // visually apart.
                        append("\n")
                    }
                }

                if (mediaInfo.audioStreams.isNotEmpty()) {
                    append("\nAudio Streams:\n")
                    mediaInfo.audioStreams.forEach { stream ->
                        append("  Index: ${stream.index}\n")
                        append("  Codec: ${stream.codecName}\n")
                        stream.sampleRate?.let { append("  Sample Rate: $it\n") }
                        stream.channels?.let { append("  Channels: $it\n") }
                        append("\n")
                    }
                }
            }

            // The raw log is appended last and unchanged, so the report ends with whatever the log
            // ends with.
            append("\nOutput Log:\n$output")
        }
    }
}
