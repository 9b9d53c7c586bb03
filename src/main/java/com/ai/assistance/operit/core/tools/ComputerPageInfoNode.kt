package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** One node of a page's element tree; interactable nodes are marked with ▶ in the tree text. */
@Serializable
data class ComputerPageInfoNode(
        val tag: String,
        val text: String? = null,
        val ref: String? = null,
        val interactable: Boolean = false,
        val children: List<ComputerPageInfoNode> = emptyList()
) {
    fun toTreeString(indent: String = ""): String = buildString {
        append(indent)
        append(if (interactable) "▶ " else "")
        append(tag)
        ref?.let { append(" [").append(it).append(']') }
        text?.takeIf { it.isNotBlank() }?.let { append(": ").append(it) }
        append('\n')
        children.forEach { append(it.toTreeString("$indent  ")) }
    }
}
