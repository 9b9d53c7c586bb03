/*
 * Feeds chunked strings through collectMarkdownNodes and checks the block nodes appended to a
 * Compose state list, including tokens split across chunk boundaries. It covers inline formulas
 * kept as children of a paragraph, fenced code, block formulas and rules. It also covers break
 * tags, which either fold into text or stand alone, and XML blocks, whose text is also published
 * as a replayable stream keyed by node index.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import com.ai.assistance.operit.util.markdown.MarkdownNode
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.asStream
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric host: runTest in a plain-JVM test sets up Dispatchers.Main outside the sandbox,
// which breaks later Robolectric tests in the same JVM.
@RunWith(RobolectricTestRunner::class)
class StreamMarkdownNodesTest {
    /**
     * Each argument becomes one emitted chunk, so the argument boundaries are exactly where the
     * parser sees input arrive.
     */
    private fun chunks(vararg parts: String): Stream<String> = parts.asList().asFlow().asStream()

    @Test
    fun streamedReplyBecomesBlockNodes() = runTest {
        val nodes = mutableStateListOf<MarkdownNode>()
        // The inline formula is split after its first dollar sign, and the fence language is split
        // between "kot" and "lin". The expected nodes therefore show that text is joined across
        // chunk boundaries.
        collectMarkdownNodes(
            chunks("Para with \$x", "\$ inline.\n```kot", "lin\nval a = 1\n```\n$$\nE=mc^2\n$$\n---\nEnd"),
            nodes
        )
        // The rule node's content is just "---", without its newline, and the final text has no
        // trailing newline.
        assertEquals(
            listOf(
                MarkdownProcessorType.PLAIN_TEXT to "Para with \$x\$ inline.\n",
                MarkdownProcessorType.CODE_BLOCK to "```kotlin\nval a = 1\n```\n",
                MarkdownProcessorType.BLOCK_LATEX to "$$\nE=mc^2\n$$\n",
                MarkdownProcessorType.HORIZONTAL_RULE to "---",
                MarkdownProcessorType.PLAIN_TEXT to "End"
            ),
            nodes.map { it.type to it.content.toString() }
        )
        // The paragraph node holds its inline formula as a separate child between two plain text
        // children.
        assertEquals(
            listOf(
                MarkdownProcessorType.PLAIN_TEXT to "Para with ",
                MarkdownProcessorType.INLINE_LATEX to "\$x\$",
                MarkdownProcessorType.PLAIN_TEXT to " inline.\n"
            ),
            nodes[0].children.map { it.type to it.content.toString() }
        )
    }

    @Test
    fun breaksMergeIntoTextAndXmlStreamsAreShared() = runTest {
        val nodes = mutableStateListOf<MarkdownNode>()
        val xmlStreams = mutableStateMapOf<Int, Stream<String>>()
        val updater = BatchNodeUpdater()
        collectMarkdownNodes(
            chunks("Line one\n<br>\nLine two\n<tool>x</tool>\n<br>\n| a |\n"),
            nodes,
            updater,
            xmlStreams
        )
        // The first break, between text lines, merges into the paragraph as an empty line. The
        // break after the XML block becomes its own HTML_BREAK node with content "\n".
        assertEquals(
            listOf(
                MarkdownProcessorType.PLAIN_TEXT to "Line one\n\nLine two\n",
                MarkdownProcessorType.XML_BLOCK to "<tool>x</tool>\n",
                MarkdownProcessorType.HTML_BREAK to "\n",
                MarkdownProcessorType.TABLE to "| a |\n"
            ),
            nodes.map { it.type to it.content.toString() }
        )
        val replay = StringBuilder()
        // Key 1 is the XML block's index in nodes, and collecting that stream after parsing still
        // yields the block's full text.
        xmlStreams.getValue(1).collect { replay.append(it) }
        assertEquals("<tool>x</tool>\n", replay.toString())
        // Kotlin's assert, which is checked only when JVM assertions are enabled.
        assert(updater.updateCount > 0)
    }

    @Test
    fun blockFormulaAfterHeldBreakStaysItsOwnNode() = runTest {
        val nodes = mutableStateListOf<MarkdownNode>()
        collectMarkdownNodes(chunks("Line one\n<br>\n$$\nE=mc^2\n$$\n"), nodes)
        // The text before the break keeps only its own newline, and both the break and the formula
        // stay separate nodes.
        assertEquals(
            listOf(
                MarkdownProcessorType.PLAIN_TEXT to "Line one\n",
                MarkdownProcessorType.HTML_BREAK to "\n",
                MarkdownProcessorType.BLOCK_LATEX to "$$\nE=mc^2\n$$\n"
            ),
            nodes.map { it.type to it.content.toString() }
        )
    }
}
