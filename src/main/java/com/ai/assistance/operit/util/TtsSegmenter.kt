package com.ai.assistance.operit.util

/** Cuts streamed text into pieces to speak. */
object TtsSegmenter {
    private const val SENTENCE_ENDS = "。！？!?；;…\n"
    private const val SOFT_BREAKS = "，,、：: "
    private const val MAX_SEGMENT = 120

    /**
     * End (exclusive) of the first piece of [text] ready to speak: after a sentence end ('.' only
     * before whitespace), or, past [MAX_SEGMENT] characters, after the last comma or space. -1 when
     * no piece is complete yet.
     */
    fun nextSegmentEnd(text: CharSequence): Int {
        for (i in text.indices) {
            val c = text[i]
            if (c in SENTENCE_ENDS) return i + 1
            if (c == '.' && i + 1 < text.length && text[i + 1].isWhitespace()) return i + 1
            if (i + 1 >= MAX_SEGMENT) {
                for (j in i downTo 1) if (text[j] in SOFT_BREAKS) return j + 1
                return i + 1
            }
        }
        return -1
    }
}
