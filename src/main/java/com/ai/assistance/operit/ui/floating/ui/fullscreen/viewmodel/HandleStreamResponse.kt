/*
 * Appends one streamed character to the shown message and to a speech buffer, passing each
 * completed segment to trySpeak.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import com.ai.assistance.operit.util.TtsSegmenter
import kotlin.jvm.internal.Ref

private fun FloatingFullscreenModeViewModel.handleStreamResponse(
        c: Char,
        isFirstChar: Ref.BooleanRef,
        sb: StringBuilder,
        isFirstSentence: Ref.BooleanRef,
        cleaners: List<String>
) {
    // Clears earlier message text once per stream, on its first character.
    if (isFirstChar.element) {
        aiMessage = ""
        isFirstChar.element = false
    }

    aiMessage += c
    sb.append(c)

    val end = TtsSegmenter.nextSegmentEnd(sb)
    if (end >= 0) {
        val segment = sb.substring(0, end)
        val spoke = trySpeak(segment, isFirstSentence.element, cleaners, isFirstSentence.element)
        // On failure the segment stays buffered for the next call.
        if (spoke) {
            isFirstSentence.element = false
            sb.delete(0, end)
        }
    }
}
