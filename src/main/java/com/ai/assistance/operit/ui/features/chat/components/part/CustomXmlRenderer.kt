package com.ai.assistance.operit.ui.features.chat.components.part

private const val TOOL_PARAM_TOKEN_THRESHOLD = 50

/** Renders the XML blocks of an AI message; holds the helpers its renderers share. */
class CustomXmlRenderer {
    /**
     * Estimates the tokens written so far inside the `<tag ...>` element of a streamed XML text
     * (about four characters a token, counted from the end of the open tag to the close tag or
     * the end of what has arrived). [append] takes the next chunk and returns the estimate.
     */
    class XmlInnerTokenCounter(private val tag: String) {
        private val text = StringBuilder()

        fun append(chunk: String): Long {
            text.append(chunk)
            val open = Regex("<$tag(\\s[^>]*)?>").find(text) ?: return 0L
            val start = open.range.last + 1
            val close = text.indexOf("</$tag>", start)
            val innerChars = (if (close >= 0) close else text.length) - start
            return (innerChars + 3) / 4L
        }
    }

    companion object {
        /** Tool parameters estimated above this many tokens are shown folded. */
        const val TOOL_PARAM_FOLD_THRESHOLD = TOOL_PARAM_TOKEN_THRESHOLD
    }
}
