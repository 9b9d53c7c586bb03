package com.ai.assistance.operit.util.streamnative

import com.ai.assistance.operit.util.markdown.MarkdownProcessorType
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType.BLOCK_LATEX
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType.CODE_BLOCK
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType.HORIZONTAL_RULE
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType.HTML_BREAK
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType.INLINE_LATEX
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType.PLAIN_TEXT
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType.TABLE
import com.ai.assistance.operit.util.markdown.MarkdownProcessorType.XML_BLOCK
import com.ai.assistance.operit.util.stream.Stream
import com.ai.assistance.operit.util.stream.StreamGroup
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
class NativeMarkdownSplitterTest {
    private suspend fun Stream<StreamGroup<MarkdownProcessorType>>.texts(): List<Pair<MarkdownProcessorType?, String>> {
        val out = ArrayList<Pair<MarkdownProcessorType?, String>>()
        collect { group ->
            val sb = StringBuilder()
            group.stream.collect { sb.append(it) }
            out.add(group.tag to sb.toString())
        }
        return out
    }

    private val reply = listOf(
        "Intro with \$x\$.\n", "``", "`kotlin\nval a = 1\n``", "`\n",
        "$$\nE=mc^2\n$$\n", "| a | b |\n|---|---|\n", "| 1 | 2 |\n\n",
        "<tool name=\"t\">\n<param>v</param>\n</tool>\n",
        "<br>\n", "---\n", "- item\n", "```\nx\n```\n", "```\ny\n```\n", "Bye"
    )

    @Test
    fun streamedReplySplitsIntoBlocks() = runTest {
        val groups = reply.asFlow().asStream().nativeMarkdownSplitByBlockString().texts()
        assertEquals(
            listOf(
                null to "Intro with \$x\$.\n",
                CODE_BLOCK to "```kotlin\nval a = 1\n```\n",
                BLOCK_LATEX to "$$\nE=mc^2\n$$\n",
                TABLE to "| a | b |\n|---|---|\n| 1 | 2 |\n\n",
                XML_BLOCK to "<tool name=\"t\">\n<param>v</param>\n</tool>\n",
                HTML_BREAK to "<br>\n",
                HORIZONTAL_RULE to "---\n",
                null to "- item\n",
                CODE_BLOCK to "```\nx\n```\n",
                CODE_BLOCK to "```\ny\n```\n",
                null to "Bye"
            ),
            groups
        )
    }

    @Test
    fun sessionAnswersOffsetsOfTheWholeText() {
        val session = NativeMarkdownSplitter.createBlockSession()
        // "``" might open a fence: it waits for the next push.
        assertEquals(listOf(0, 0, 3), session.push("hi\n``").toList())
        assertEquals(listOf(CODE_BLOCK.ordinal, 3, 9), session.push("`x\nq").toList())
        session.destroy()
        assertEquals(PLAIN_TEXT, 0.toMarkdownTypeOrNull())
        assertEquals(null, (-1).toMarkdownTypeOrNull())
    }

    @Test
    fun inlineSplitFindsLatexOnly() = runTest {
        val text = listOf("costs \$5, a\$b, ", "\$x^", "2\$ and \\(y\\) and $\$z$$ end \$open\nnext")
        val groups = text.asFlow().asStream().nativeMarkdownSplitByInlineString(200L).texts()
        assertEquals(
            listOf(
                null to "costs \$5, a\$b, ",
                INLINE_LATEX to "\$x^2\$",
                null to " and ",
                INLINE_LATEX to "\\(y\\)",
                null to " and ",
                INLINE_LATEX to "$\$z$$",
                null to " end ",
                INLINE_LATEX to "\$open",
                null to "\nnext"
            ),
            groups
        )
    }

    @Test
    fun initialContentIsNotRepeated() = runTest {
        val groups = listOf("b\$ tail").asFlow().asStream()
            .nativeMarkdownSplitByInlineStringWithInitialContent(200L, null, "text \$a").texts()
        assertEquals(listOf(INLINE_LATEX to "b\$", null to " tail"), groups)
    }
}
