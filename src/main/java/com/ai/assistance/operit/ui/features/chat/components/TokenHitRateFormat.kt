/*
 * Formats cached input as a percentage of input, truncated rather than rounded to two decimals,
 * e.g. 1 of 3 gives "33.33%"; non-positive input gives "-".
 */
package com.ai.assistance.operit.ui.features.chat.components

import java.util.Locale

fun formatCacheHitRate(cachedInput: Long, input: Long): String {
    if (input <= 0L) return "-"
    val ratio = (cachedInput.coerceAtLeast(0L).toDouble() * 100.0 / input.toDouble()) * 100.0
    val flooredPercent = kotlin.math.floor(ratio + 1e-9) / 100.0
    return String.format(Locale.US, "%.2f%%", flooredPercent)
}
