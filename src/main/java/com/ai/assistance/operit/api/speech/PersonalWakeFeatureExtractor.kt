// Stand-in: plain energy / zero-crossing features in place of the personal wake-word feature model (not in this build).
package com.ai.assistance.operit.api.speech

import kotlin.math.ln
import kotlin.math.sqrt

/**
 * Stand-in for the personal wake-word feature model (not in this build): an utterance becomes a
 * fixed-length vector of per-segment log energy and zero-crossing rate (normalized), so two
 * recordings of the same phrase by the same voice come out close by cosine similarity.
 */
object PersonalWakeFeatureExtractor {
    private const val SEGMENTS = 24
    private const val MIN_SAMPLES = 1600

    /** Features of the first [length] samples (16 kHz mono), or null when it is too short. */
    fun extractFeatures(audio: ShortArray, length: Int): FloatArray? {
        val n = length.coerceAtMost(audio.size)
        if (n < MIN_SAMPLES) return null
        val energy = DoubleArray(SEGMENTS)
        val crossings = DoubleArray(SEGMENTS)
        for (seg in 0 until SEGMENTS) {
            val from = seg * n / SEGMENTS
            val to = (seg + 1) * n / SEGMENTS
            var sum = 0.0
            var zc = 0
            for (i in from until to) {
                sum += audio[i].toDouble() * audio[i]
                if (i > from && (audio[i] >= 0) != (audio[i - 1] >= 0)) zc++
            }
            energy[seg] = ln(1.0 + sum / (to - from).coerceAtLeast(1))
            crossings[seg] = zc.toDouble() / (to - from).coerceAtLeast(1)
        }
        return (normalize(energy) + normalize(crossings)).map { it.toFloat() }.toFloatArray()
    }

    private fun normalize(values: DoubleArray): DoubleArray {
        val mean = values.average()
        val sd = sqrt(values.sumOf { (it - mean) * (it - mean) } / values.size).takeIf { it > 1e-9 } ?: 1.0
        return DoubleArray(values.size) { (values[it] - mean) / sd }
    }

    /** Cosine similarity of two feature vectors (0 when their sizes differ). */
    fun similarity(a: FloatArray, b: FloatArray): Float {
        if (a.size != b.size || a.isEmpty()) return 0f
        var dot = 0.0
        var na = 0.0
        var nb = 0.0
        for (i in a.indices) {
            dot += a[i] * b[i]
            na += a[i] * a[i]
            nb += b[i] * b[i]
        }
        return if (na == 0.0 || nb == 0.0) 0f else (dot / sqrt(na * nb)).toFloat()
    }
}
