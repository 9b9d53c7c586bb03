/*
 * Turns a raw output stream into a list of text lines by acting on carriage return, backspace, tab
 * and a few CSI codes, and drops other non-printing input. Parsing is a per-character state
 * machine whose escape state lives in fields, so a sequence split across two feed calls is still
 * recognised. Only the last line is ever written, and every public method is synchronized on the
 * instance.
 */
package com.ai.assistance.operit.terminal.view.domain.ansi

/**
 * ANSI 终端模拟器：把终端输出（含 \r、\b、\t 与 ESC 序列）整理成行缓冲。
 * 颜色等 SGR 序列被忽略，擦除行（K）与清屏（J 2/3）会生效。
 */
class AnsiTerminalEmulator(
    val rows: Int = 24,
    val cols: Int = 80,
    private val maxLines: Int = 5000
) {
    /**
     * Never empty: it starts with one line and clear adds one back, so lines.last() always has a
     * line to return.
     */
    private val lines = ArrayList<StringBuilder>().apply { add(StringBuilder()) }
    private var cursorCol = 0
    private var escape = StringBuilder()
    private var inEscape = false

    @Synchronized
    fun feed(text: String) {
        for (c in text) {
            if (inEscape) {
                handleEscapeChar(c)
                continue
            }
            // A tab pads to the next multiple of 8, so a tab at column 3 writes five spaces and
            // ends at 8. A carriage return only moves the column, so later text overwrites the
            // line, and other characters below space are dropped.
            when (c) {
                '\u001b' -> { inEscape = true; escape.setLength(0) }
                '\r' -> cursorCol = 0
                '\n' -> newLine()
                '\b' -> if (cursorCol > 0) cursorCol--
                '\t' -> repeat(8 - cursorCol % 8) { put(' ') }
                '\u0007' -> {}
                else -> if (c >= ' ') put(c)
            }
        }
    }

    private fun handleEscapeChar(c: Char) {
        escape.append(c)
        val seq = escape
        when {
            // A first character other than [ or ] ends a two-character escape such as ESC 7 with
            // no effect.
            seq.length == 1 && c != '[' && c != ']' -> inEscape = false
            // OSC text runs until BEL or ESC backslash and is discarded.
            seq[0] == ']' -> if (c == '\u0007' || (c == '\\' && seq.length > 1 && seq[seq.length - 2] == '\u001b')) inEscape = false
            // A CSI ends at a final byte from @ to ~, and the text between [ and that byte is the
            // parameter string; ESC [ 2 K gives params 2 and command K.
            seq.length > 1 && c in '@'..'~' -> {
                inEscape = false
                applyCsi(seq.substring(1, seq.length - 1), c)
            }
        }
    }

    private fun applyCsi(params: String, command: Char) {
        val line = lines.last()
        // K with 0 or nothing cuts the line at the cursor, 1 blanks up to and including the
        // cursor, and anything else empties the line. Only J 2 or 3 clears, and that also drops
        // the history. Cursor moves read one number, defaulting to 1.
        when (command) {
            'K' -> if (params.isEmpty() || params == "0") { if (cursorCol < line.length) line.setLength(cursorCol) } else if (params == "1") { for (i in 0..minOf(cursorCol, line.length - 1)) line.setCharAt(i, ' ') } else line.setLength(0)
            'J' -> if (params == "2" || params == "3") clear()
            'D' -> cursorCol = (cursorCol - (params.toIntOrNull() ?: 1)).coerceAtLeast(0)
            'C' -> cursorCol += params.toIntOrNull() ?: 1
            'G' -> cursorCol = ((params.toIntOrNull() ?: 1) - 1).coerceAtLeast(0)
        }
    }

    private fun put(c: Char) {
        val line = lines.last()
        // Pads with spaces when the cursor is past the end, so after ESC [ 5 C on an empty line
        // the next character lands at column 5.
        while (line.length < cursorCol) line.append(' ')
        if (cursorCol < line.length) line.setCharAt(cursorCol, c) else line.append(c)
        cursorCol++
    }

    private fun newLine() {
        lines.add(StringBuilder())
        cursorCol = 0
        // The oldest line is dropped once maxLines is exceeded.
        if (lines.size > maxLines) lines.removeAt(0)
    }

    @Synchronized
    fun clear() {
        lines.clear()
        lines.add(StringBuilder())
        cursorCol = 0
    }

    /** 全部缓冲内容（含历史） */
    @Synchronized
    fun getFullContent(): String = lines.joinToString("\n")

    /** 当前屏幕：最后 rows 行 */
    @Synchronized
    fun getScreenContent(): String = lines.takeLast(rows).joinToString("\n")
}
