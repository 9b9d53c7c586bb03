/*
 * Turns one tagged stream group of markdown text into a node in a Compose snapshot list, filling
 * the node as chunks arrive. A parent node is added at once. For most tags, the group's stream is
 * split into inline child groups, and each child group gets its own child node. Code, XML and
 * plan-execution blocks take their chunks directly. LaTeX is gathered under a PLAIN_TEXT tag and
 * swapped for a LaTeX node only after its stream ends, and the call suspends until every stream of
 * the group has been collected.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ai.assistance.operit.util.markdown.MarkdownNode
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.StreamGroup
import com.ai.assistance.operit.util.streamnative.nativeMarkdownSplitByInlineString

internal suspend fun renderStreamGroup(
    group: StreamGroup<MarkdownProcessorType>,
    nodes: SnapshotStateList<MarkdownNode>
) {
    // A group without a tag is treated as plain text.
    val tag = group.tag ?: MarkdownProcessorType.PLAIN_TEXT
    // Handle horizontal rule
    if (tag == MarkdownProcessorType.HORIZONTAL_RULE) {
        // A horizontal rule gets fixed content and returns before the group's stream is read.
        nodes.add(MarkdownNode(tag, "---"))
        return
    }

    val isBlockLatex = tag == MarkdownProcessorType.BLOCK_LATEX
    // Block LaTeX is built as a PLAIN_TEXT node first, so it goes through inline splitting below
    // and is replaced once complete.
    val effectiveTag = if (isBlockLatex) MarkdownProcessorType.PLAIN_TEXT else tag
    val shouldSplitInline = (
        effectiveTag != MarkdownProcessorType.CODE_BLOCK &&
            effectiveTag != MarkdownProcessorType.BLOCK_LATEX &&
            effectiveTag != MarkdownProcessorType.XML_BLOCK &&
            effectiveTag != MarkdownProcessorType.PLAN_EXECUTION
    )

    val parentNode = MarkdownNode(effectiveTag)
    nodes.add(parentNode)
    // Kept so the block LaTeX node can overwrite this same slot at the end; that is only correct
    // while no earlier entry of nodes is removed in the meantime.
    val parentIndex = nodes.lastIndex
    
    if (shouldSplitInline) {
        // Shared across all child groups, so a newline that ends one child group prefixes the
        // first chunk of the next.
        var lastCharWasNewline = false
        val splitStream = group.stream.nativeMarkdownSplitByInlineString(200L)
        splitStream.collect { childGroup ->
            val rawChildTag = childGroup.tag ?: MarkdownProcessorType.PLAIN_TEXT
            val isInlineLatex = rawChildTag == MarkdownProcessorType.INLINE_LATEX
            val childTag = if (isInlineLatex) MarkdownProcessorType.PLAIN_TEXT else rawChildTag
            // Created lazily, so a child group made only of newline chunks adds no child node.
            var currentChildNode: MarkdownNode? = null
            childGroup.stream.collect { chunk ->
                // Check if this chunk is a newline
                val isNewline = chunk == "\n" || chunk == "\r\n" || chunk == "\r"
                
                if (isNewline) {
                    lastCharWasNewline = true
                    // Don't append the newline itself, just mark that we saw it
                    return@collect
                }
                
                if (currentChildNode == null) {
                    currentChildNode = MarkdownNode(childTag)
                    parentNode.children.add(currentChildNode!!)
                }
                
                // Handle previous newline logic
                if (lastCharWasNewline) {
                    // Check if the parent node has content and this is a new line
                    if (parentNode.content.isNotEmpty()) {
                        // Add newline once before appending
                        parentNode.content.plus("\n$chunk")
                        currentChildNode!!.content.plus("\n$chunk")
                    } else {
                        // First content in this block, no need for newline
                        parentNode.content.plus(chunk)
                        currentChildNode!!.content.plus(chunk)
                    }
                    // For chunks "a", "\n", "b" with "a" already in the parent, "b" is passed on
                    // as "\nb"; into an empty parent it goes as "b", so a block never starts with
                    // a newline.
                    lastCharWasNewline = false
                } else {
                    // Normal append
                    parentNode.content.plus(chunk)
                    currentChildNode!!.content.plus(chunk)
                }
                
                lastCharWasNewline = isNewline
            }

            // 行内 LaTeX 收集完毕后替换为 INLINE_LATEX 节点
            if (isInlineLatex && currentChildNode != null) {
                // The inline LaTeX text was gathered in a PLAIN_TEXT node and is copied into an
                // INLINE_LATEX node that takes that node's place among the parent's children.
                val latexContent = currentChildNode!!.content.toString()
                val latexNode = MarkdownNode(MarkdownProcessorType.INLINE_LATEX, latexContent)
                // Searching from the end finds the child quickly, since it was added last.
                val idx = parentNode.children.lastIndexOf(currentChildNode)
                if (idx != -1) {
                    parentNode.children[idx] = latexNode
                }
            }

            if (currentChildNode != null) {
                val trimmedContent = currentChildNode!!.content.toString().trimAll()
                // Only children whose raw tag is PLAIN_TEXT are dropped, so empty inline LaTeX or
                // other styled children stay; removal also needs the node to still be the last
                // child.
                if (trimmedContent.isEmpty() && rawChildTag == MarkdownProcessorType.PLAIN_TEXT) {
                    val lastIndex = parentNode.children.lastIndex
                    if (lastIndex >= 0 && parentNode.children[lastIndex] == currentChildNode) {
                        parentNode.children.removeAt(lastIndex)
                    }
                }
            }
        }
    } else {
        // Code, XML and plan-execution blocks get their chunks verbatim, newlines included, and no
        // child nodes.
        group.stream.collect { chunk ->
            // 直接追加整个内容
            parentNode.content.plus(chunk)
        }
    }

    // 块级 LaTeX 在流结束后替换为 BLOCK_LATEX 节点
    if (isBlockLatex) {
        // Runs only after all child groups finish, so the BLOCK_LATEX node gets the whole formula
        // text; the parent's children are not carried over.
        val fullLatexContent = parentNode.content.toString()
        val latexNode = MarkdownNode(MarkdownProcessorType.BLOCK_LATEX, fullLatexContent)
        nodes[parentIndex] = latexNode
    }
}
