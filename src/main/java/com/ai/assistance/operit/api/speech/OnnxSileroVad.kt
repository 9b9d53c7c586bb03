// Stand-in: a plain RMS-level voice-activity detector in place of the Silero ONNX model (no ONNX Runtime in this build).
package com.ai.assistance.operit.api.speech

import android.content.Context
import kotlin.math.sqrt

/**
 * Stand-in for the Silero voice-activity detector (an ONNX model run by ONNX Runtime, neither of
 * which is in this build): a frame counts as speech when its RMS level is above a threshold, with
 * [minSpeechMs] of loud frames needed to start speech and [minSilenceMs] of quiet ones to end it.
 */
class OnnxSileroVad(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val sampleRate: Int,
    private val frameSize: Int,
    mode: Mode,
    private val minSpeechMs: Int,
    private val minSilenceMs: Int
) {
    enum class Mode(val rmsThreshold: Double) { NORMAL(500.0) }

    private val threshold = mode.rmsThreshold
    private var loudMs = 0
    private var quietMs = 0
    private var speaking = false

    /** True while the frames so far say someone is speaking. */
    fun isSpeech(frame: ShortArray): Boolean {
        var sum = 0.0
        for (s in frame) sum += s.toDouble() * s
        val rms = sqrt(sum / frame.size.coerceAtLeast(1))
        val frameMs = frame.size * 1000 / sampleRate
        if (rms >= threshold) {
            loudMs += frameMs
            quietMs = 0
            if (loudMs >= minSpeechMs) speaking = true
        } else {
            quietMs += frameMs
            loudMs = 0
            if (quietMs >= minSilenceMs) speaking = false
        }
        return speaking
    }

    fun close() {
        speaking = false
    }
}
