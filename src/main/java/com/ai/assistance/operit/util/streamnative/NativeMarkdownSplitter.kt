package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType

/**
 * The app's markdown splitter, written in Kotlin (no native library). A [Session] is fed the
 * text of a reply in pieces and answers, for the text it can already place, flat triples
 * (typeId, start, end): typeId is the [MarkdownProcessorType] ordinal, start/end are offsets in
 * all text pushed so far. A negative typeId closes the open group, so that the next span of the
 * same type starts a new group.
 *
 * Text is answered as soon as its kind is known; only a few characters at a line start (or a
 * `$` / `\` inline) wait for the next push to tell what they begin.
 */
object NativeMarkdownSplitter {
    fun createBlockSession(): Session = Session(BlockSplitter())

    fun createInlineSession(): Session = Session(InlineSplitter())

    class Session internal constructor(private val splitter: Splitter) {
        private var destroyed = false

        /** Adds [delta] to the text; returns the triples for the text now placed. */
        fun push(delta: String): IntArray {
            check(!destroyed) { "Session destroyed" }
            return splitter.push(delta)
        }

        fun destroy() {
            destroyed = true
        }
    }

    internal abstract class Splitter {
        protected val text = StringBuilder()
        private val out = ArrayList<Int>()
        private var spanType = -1
        private var spanStart = 0
        private var spanEnd = 0

        fun push(delta: String): IntArray {
            val from = text.length
            text.append(delta)
            for (i in from until text.length) step(i, text[i])
            flushSpan()
            return out.toIntArray().also { out.clear() }
        }

        protected abstract fun step(i: Int, c: Char)

        /** Whether the text up to and including index [i] ends with [marker]. */
        protected fun endsWith(i: Int, marker: String): Boolean {
            val from = i + 1 - marker.length
            if (from < 0) return false
            for (k in marker.indices) if (text[from + k] != marker[k]) return false
            return true
        }

        /** Places text[start, end) as [type]; adjacent spans of one type are joined. */
        protected fun emit(type: MarkdownProcessorType, start: Int, end: Int) {
            if (start >= end) return
            if (type.ordinal == spanType && start == spanEnd) {
                spanEnd = end
                return
            }
            flushSpan()
            spanType = type.ordinal
            spanStart = start
            spanEnd = end
        }

        protected fun closeGroup(at: Int) {
            flushSpan()
            out.add(-1)
            out.add(at)
            out.add(at)
        }

        private fun flushSpan() {
            if (spanType >= 0 && spanStart < spanEnd) {
                out.add(spanType)
                out.add(spanStart)
                out.add(spanEnd)
            }
            spanType = -1
        }
    }

    /**
     * Splits into blocks: fenced code, `$$`/`\[` LaTeX, `|` tables, XML elements, `<br>` breaks,
     * horizontal rules; everything else is plain text.
     */
    internal class BlockSplitter : Splitter() {
        private enum class Mode { LINE_START, PLAIN, CODE, LATEX, TABLE, XML, BREAK, AFTER_BLOCK }

        private var mode = Mode.LINE_START
        private var lineStart = 0
        private var lastType: MarkdownProcessorType? = null

        // Code fence: its char, length (known at the end of the opening line), opening line.
        private var fenceChar = '`'
        private var fenceLength = 0
        private var openingLine = false

        // LaTeX: the closing marker and where to look for it; whether it was seen.
        private var latexClose = ""
        private var latexSearchFrom = 0
        private var latexClosed = false

        // XML: element name, progress through "</name>", whether still inside the opening tag.
        private var xmlName = ""
        private var xmlCloseMatched = 0
        private var inOpenTag = false

        override fun step(i: Int, c: Char) {
            when (mode) {
                Mode.LINE_START -> classify(i, c)
                Mode.PLAIN -> {
                    emit(MarkdownProcessorType.PLAIN_TEXT, i, i + 1)
                    if (c == '\n') newLine(i)
                }
                Mode.CODE -> {
                    emit(MarkdownProcessorType.CODE_BLOCK, i, i + 1)
                    if (c == '\n') {
                        val line = text.substring(lineStart, i).trim()
                        if (openingLine) {
                            fenceLength = line.takeWhile { it == fenceChar }.length
                            openingLine = false
                            lineStart = i + 1
                        } else if (line.length >= fenceLength && line.all { it == fenceChar }) {
                            endBlock()
                            newLine(i)
                        } else {
                            lineStart = i + 1
                        }
                    }
                }
                Mode.LATEX -> {
                    emit(MarkdownProcessorType.BLOCK_LATEX, i, i + 1)
                    val n = latexClose.length
                    if (!latexClosed && i + 1 - n >= latexSearchFrom && endsWith(i, latexClose)) {
                        latexClosed = true
                    }
                    if (c == '\n') {
                        if (latexClosed) {
                            endBlock()
                            newLine(i)
                        } else {
                            lineStart = i + 1
                        }
                    }
                }
                Mode.TABLE -> {
                    emit(MarkdownProcessorType.TABLE, i, i + 1)
                    if (c == '\n') newLine(i)
                }
                Mode.XML -> {
                    emit(MarkdownProcessorType.XML_BLOCK, i, i + 1)
                    if (inOpenTag) {
                        if (c == '>') {
                            inOpenTag = false
                            if (text[i - 1] == '/') endBlockAfter()
                        }
                        return
                    }
                    val closing = "</$xmlName>"
                    xmlCloseMatched = when {
                        c == closing[xmlCloseMatched] -> xmlCloseMatched + 1
                        c == '<' -> 1
                        else -> 0
                    }
                    if (xmlCloseMatched == closing.length) endBlockAfter()
                }
                Mode.BREAK -> {
                    emit(MarkdownProcessorType.HTML_BREAK, i, i + 1)
                    if (c == '>') endBlockAfter()
                }
                Mode.AFTER_BLOCK -> {
                    if (c == '\n') {
                        emit(lastType ?: MarkdownProcessorType.PLAIN_TEXT, i, i + 1)
                        newLine(i)
                    } else {
                        lineStart = i
                        mode = Mode.LINE_START
                        classify(i, c)
                    }
                }
            }
        }

        private fun newLine(newlineIndex: Int) {
            lineStart = newlineIndex + 1
            mode = Mode.LINE_START
        }

        private fun endBlock() {
            blockEnded = true
        }

        private fun endBlockAfter() {
            blockEnded = true
            mode = Mode.AFTER_BLOCK
        }

        // The last block is finished: a new block of the same type must start a new group.
        private var blockEnded = false

        // Decides the kind of the line once its first characters tell; until then they wait.
        private fun classify(i: Int, c: Char) {
            val held = text.substring(lineStart, i + 1)
            val s = held.trimStart(' ', '\t')
            if (s.isEmpty()) return
            if (s == "\n") {
                // A blank line stays with the block before it.
                val type = lastType ?: MarkdownProcessorType.PLAIN_TEXT
                if (lastType == MarkdownProcessorType.TABLE) blockEnded = true
                emit(type, lineStart, i + 1)
                newLine(i)
                return
            }
            if (lastType == MarkdownProcessorType.TABLE && !blockEnded && s[0] != '|') blockEnded = true
            val first = s[0]
            val type: MarkdownProcessorType = when (first) {
                '`', '~' -> when {
                    s.length >= 3 && s.startsWith("$first$first$first") -> {
                        fenceChar = first
                        fenceLength = 3
                        openingLine = true
                        MarkdownProcessorType.CODE_BLOCK
                    }
                    s.all { it == first } -> return
                    else -> MarkdownProcessorType.PLAIN_TEXT
                }
                '$' -> when {
                    s.startsWith("$$") -> startLatex("$$", i + 1)
                    s.length == 1 -> return
                    else -> MarkdownProcessorType.PLAIN_TEXT
                }
                '\\' -> when {
                    s.startsWith("\\[") -> startLatex("\\]", i + 1)
                    s.length == 1 -> return
                    else -> MarkdownProcessorType.PLAIN_TEXT
                }
                '|' -> MarkdownProcessorType.TABLE
                '<' -> classifyTag(s) ?: return
                '-', '*', '_' -> {
                    val body = s.trimEnd('\n').filter { it != ' ' && it != '\t' }
                    when {
                        body.any { it != first } -> MarkdownProcessorType.PLAIN_TEXT
                        !s.endsWith('\n') -> return
                        body.length >= 3 -> MarkdownProcessorType.HORIZONTAL_RULE
                        else -> MarkdownProcessorType.PLAIN_TEXT
                    }
                }
                else -> MarkdownProcessorType.PLAIN_TEXT
            }
            startBlock(type)
            // The held characters are placed now; the last of them may change the mode again.
            val start = lineStart
            when (type) {
                MarkdownProcessorType.HORIZONTAL_RULE -> {
                    emit(type, start, i + 1)
                    blockEnded = true
                    newLine(i)
                }
                MarkdownProcessorType.XML_BLOCK, MarkdownProcessorType.HTML_BREAK -> {
                    mode = if (type == MarkdownProcessorType.XML_BLOCK) Mode.XML else Mode.BREAK
                    inOpenTag = true
                    xmlCloseMatched = 0
                    emit(type, start, i)
                    if (type == MarkdownProcessorType.XML_BLOCK) step(i, c) else {
                        emit(type, i, i + 1)
                        if (c == '>') endBlockAfter()
                    }
                }
                else -> {
                    mode = when (type) {
                        MarkdownProcessorType.CODE_BLOCK -> Mode.CODE
                        MarkdownProcessorType.BLOCK_LATEX -> Mode.LATEX
                        MarkdownProcessorType.TABLE -> Mode.TABLE
                        else -> Mode.PLAIN
                    }
                    emit(type, start, i)
                    step(i, c)
                }
            }
        }

        private fun startLatex(close: String, searchFrom: Int): MarkdownProcessorType {
            latexClose = close
            latexSearchFrom = searchFrom
            latexClosed = false
            return MarkdownProcessorType.BLOCK_LATEX
        }

        // "<name" then space, '>' or '/': an XML element (or a break for "br").
        private fun classifyTag(s: String): MarkdownProcessorType? {
            if (s.length == 1) return null
            if (!s[1].isLetter()) return MarkdownProcessorType.PLAIN_TEXT
            val name = s.drop(1).takeWhile { it.isLetterOrDigit() || it in "_-:." }
            if (name.length + 1 == s.length) {
                return if (name.length > 64) MarkdownProcessorType.PLAIN_TEXT else null
            }
            val after = s[name.length + 1]
            if (!(after.isWhitespace() || after == '>' || after == '/') || after == '\n') {
                return MarkdownProcessorType.PLAIN_TEXT
            }
            if (name.equals("br", ignoreCase = true)) return MarkdownProcessorType.HTML_BREAK
            xmlName = name
            return MarkdownProcessorType.XML_BLOCK
        }

        private fun startBlock(type: MarkdownProcessorType) {
            val continuesTable = type == MarkdownProcessorType.TABLE &&
                lastType == MarkdownProcessorType.TABLE && !blockEnded
            if (type != MarkdownProcessorType.PLAIN_TEXT && type == lastType && !continuesTable) {
                closeGroup(lineStart)
            }
            lastType = type
            blockEnded = false
        }
    }

    /** Splits the text of one block into plain text and inline LaTeX (`$…$`, `$$…$$`, `\(…\)`). */
    internal class InlineSplitter : Splitter() {
        private enum class Mode { PLAIN, HOLD_DOLLAR, HOLD_BACKSLASH, LATEX }

        private var mode = Mode.PLAIN
        private var holdStart = 0
        private var close = ""
        private var latexBodyStart = 0

        override fun step(i: Int, c: Char) {
            when (mode) {
                Mode.PLAIN -> when {
                    c == '$' && (i == 0 || !text[i - 1].isLetterOrDigit()) -> hold(i, Mode.HOLD_DOLLAR)
                    c == '\\' -> hold(i, Mode.HOLD_BACKSLASH)
                    else -> emit(MarkdownProcessorType.PLAIN_TEXT, i, i + 1)
                }
                Mode.HOLD_DOLLAR -> when {
                    c == '$' -> openLatex(i, "$$")
                    c.isWhitespace() || c.isDigit() -> {
                        mode = Mode.PLAIN
                        emit(MarkdownProcessorType.PLAIN_TEXT, holdStart, i + 1)
                    }
                    else -> openLatex(i, "$")
                }
                Mode.HOLD_BACKSLASH -> if (c == '(') {
                    openLatex(i, "\\)")
                } else {
                    mode = Mode.PLAIN
                    emit(MarkdownProcessorType.PLAIN_TEXT, holdStart, i + 1)
                }
                Mode.LATEX -> {
                    if (c == '\n') {
                        // Not closed on its line: the span ends, the newline is text.
                        closeGroup(i)
                        mode = Mode.PLAIN
                        emit(MarkdownProcessorType.PLAIN_TEXT, i, i + 1)
                        return
                    }
                    emit(MarkdownProcessorType.INLINE_LATEX, i, i + 1)
                    val n = close.length
                    if (i + 1 - n >= latexBodyStart && endsWith(i, close) &&
                        !(close == "$" && text[i - 1] == '\\')
                    ) {
                        closeGroup(i + 1)
                        mode = Mode.PLAIN
                    }
                }
            }
        }

        private fun hold(i: Int, holdMode: Mode) {
            holdStart = i
            mode = holdMode
        }

        private fun openLatex(i: Int, closeMarker: String) {
            close = closeMarker
            mode = Mode.LATEX
            // For "$x", the x is already body; for "$$" and "\(" the body starts after them.
            latexBodyStart = if (closeMarker == "$") i else i + 1
            emit(MarkdownProcessorType.INLINE_LATEX, holdStart, i + 1)
        }
    }
}
