/*
 * Appends every text chunk passed to invoke onto the caller-owned buffer, in call order.
 */
package com.ai.assistance.operit.ui.features.settings.screens

internal class ResultCollector8(private val buffer: StringBuilder) {
    suspend operator fun invoke(text: String) {
        buffer.append(text)
    }
}
