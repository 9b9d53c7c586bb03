package com.ai.assistance.operit.util.markdown

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Text of a [MarkdownNode] that grows while a reply streams in. `content + chunk` appends the
 * chunk to this same content (and returns it), so UI reading it recomposes.
 */
class MarkdownNodeContent(initial: String = "") : CharSequence {
    private var text by mutableStateOf(initial)

    operator fun plus(chunk: String): MarkdownNodeContent {
        text += chunk
        return this
    }

    override val length: Int get() = text.length

    override fun get(index: Int): Char = text[index]

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
        text.subSequence(startIndex, endIndex)

    override fun toString(): String = text
}

/**
 * One block (or inline span) of rendered markdown. A null type is plain text. [children] hold the
 * inline spans of a block.
 */
class MarkdownNode(type: MarkdownProcessorType?, content: String = "") {
    val id: Long = markdownNodeIdGenerator.incrementAndGet()
    val type: MarkdownProcessorType = type ?: MarkdownProcessorType.PLAIN_TEXT
    val content = MarkdownNodeContent(content)
    val children: MutableList<MarkdownNode> = mutableStateListOf()

    override fun toString(): String = "MarkdownNode($type, \"$content\", children=$children)"
}
