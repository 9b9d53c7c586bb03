package com.ai.assistance.operit.util.stream.plugins

/**
 * Recognises an XML element in a character stream: from `<name ...>` to the matching `</name>`,
 * or a self-closing `<name .../>`. Text that only looks like a tag start (`a < b`, `<1>`, a tag
 * broken by a newline) falls back to plain text.
 *
 * @param includeTagsInOutput whether the characters of the opening and closing tags are output.
 */
class StreamXmlPlugin(private val includeTagsInOutput: Boolean = true) : StreamPlugin {
    override var state: PluginState = PluginState.IDLE
        private set

    private val tagName = StringBuilder()
    private var nameComplete = false
    private var quote: Char? = null
    private var openTagLength = 0
    private var selfClosing = false

    // Progress through "</name>" while in the element body.
    private var closeMatched = 0

    override fun processChar(c: Char, atStartOfLine: Boolean): Boolean {
        return when (state) {
            PluginState.PROCESSING -> processBody(c)
            PluginState.TRYING -> processOpenTag(c)
            else -> {
                if (c == '<') {
                    state = PluginState.TRYING
                    includeTagsInOutput
                } else {
                    true
                }
            }
        }
    }

    private fun processOpenTag(c: Char): Boolean {
        openTagLength++
        if (c == '\n' || openTagLength > MAX_OPEN_TAG_LENGTH) return fail(c)
        if (!nameComplete) {
            when {
                tagName.isEmpty() && (c.isLetter() || c == '_') -> tagName.append(c)
                tagName.isNotEmpty() && (c.isLetterOrDigit() || c in "_-:.") -> tagName.append(c)
                tagName.isNotEmpty() && (c.isWhitespace() || c == '>' || c == '/') -> {
                    nameComplete = true
                    return processOpenTag(c).also { openTagLength-- }
                }
                else -> return fail(c)
            }
            return includeTagsInOutput
        }
        val q = quote
        when {
            q != null -> if (c == q) quote = null
            c == '"' || c == '\'' -> quote = c
            c == '/' -> {
                // "<name/" can only go on with ">": the element is claimed now so the closing
                // ">" still belongs to its group.
                selfClosing = true
                state = PluginState.PROCESSING
            }
            c == '>' -> state = PluginState.PROCESSING
        }
        return includeTagsInOutput
    }

    private fun fail(c: Char): Boolean {
        reset()
        if (c == '<') {
            state = PluginState.TRYING
            return includeTagsInOutput
        }
        return true
    }

    private fun processBody(c: Char): Boolean {
        if (selfClosing) {
            reset()
            return includeTagsInOutput
        }
        // Matching "</name>" one character at a time.
        val expected = when (closeMatched) {
            0 -> '<'
            1 -> '/'
            in 2 until 2 + tagName.length -> tagName[closeMatched - 2]
            else -> '>'
        }
        if (c == expected) {
            closeMatched++
            if (closeMatched == tagName.length + 3) {
                reset()
            }
            return includeTagsInOutput
        }
        closeMatched = if (c == '<') 1 else 0
        return true
    }

    override fun initPlugin(): Boolean {
        reset()
        return true
    }

    override fun reset() {
        state = PluginState.IDLE
        tagName.setLength(0)
        nameComplete = false
        quote = null
        openTagLength = 0
        selfClosing = false
        closeMatched = 0
    }

    override fun destroy() {
    }

    private companion object {
        const val MAX_OPEN_TAG_LENGTH = 2048
    }
}
