package com.ai.assistance.operit.integrations.externalchat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Cleans replies handed to outside clients: the tool-call and tool-result blocks the chat keeps in
 * a reply are removed unless the client asked for tool status.
 */
object ExternalChatResponseSanitizer {
    private val toolBlock = Regex("<tool\\b[^>]*>.*?</tool>|<tool_result\\b[^>]*>.*?</tool_result>", RegexOption.DOT_MATCHES_ALL)
    private val openToolBlock = Regex("<tool(_result)?\\b.*$", RegexOption.DOT_MATCHES_ALL)
    private val partialToolTag = Regex("<(t(o(o(l(_(r(e(s(u(l)?)?)?)?)?)?)?)?)?)?$")

    fun sanitize(text: String, returnToolStatus: Boolean): String =
        if (returnToolStatus) text else text.replace(toolBlock, "").replace(Regex("\\n{3,}"), "\n\n")

    /**
     * The deltas of the sanitized reply: each chunk is added to the whole reply, which is cleaned
     * again, and only what is new is passed on (a tool block still open is held back).
     */
    fun sanitizeStream(sourceStream: Flow<String>, returnToolStatus: Boolean): Flow<String> = flow {
        val raw = StringBuilder()
        var sent = ""
        fun withoutToolBlocks() = sanitize(raw.toString(), false).replace(openToolBlock, "")
        suspend fun emitNew(clean: String) {
            if (clean.length > sent.length && clean.startsWith(sent)) {
                emit(clean.substring(sent.length))
                sent = clean
            }
        }
        sourceStream.collect { chunk ->
            raw.append(chunk)
            // While the stream runs, a tail that may start a tool tag is held back too.
            emitNew(if (returnToolStatus) raw.toString() else withoutToolBlocks().replace(partialToolTag, ""))
        }
        if (!returnToolStatus) emitNew(withoutToolBlocks())
    }
}
