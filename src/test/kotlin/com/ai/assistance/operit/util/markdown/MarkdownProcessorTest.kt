/*
 * Checks two pieces of the markdown pipeline. toCharStream is run on a stream carrying a
 * text-event channel and a rollback prefix, and on a plain String. MarkdownUIBinder is run on a
 * StreamGroup with one child group to build a MarkdownNode tree.
 */
package com.ai.assistance.operit.util.markdown

import com.ai.assistance.operit.util.stream.StreamGroup
import com.ai.assistance.operit.util.stream.StreamRollbackPrefix
import com.ai.assistance.operit.util.stream.TextStreamEvent
import com.ai.assistance.operit.util.stream.TextStreamEventCarrier
import com.ai.assistance.operit.util.stream.TextStreamEventType
import com.ai.assistance.operit.util.stream.stream
import com.ai.assistance.operit.util.stream.withRollbackPrefix
import com.ai.assistance.operit.util.stream.withTextEventChannel
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric host: runTest in a plain-JVM test sets up Dispatchers.Main outside the sandbox,
// which breaks later Robolectric tests in the same JVM.
@RunWith(RobolectricTestRunner::class)
class MarkdownProcessorTest {
    @Test
    fun charStreamKeepsEventsAndRollbackPrefix() = runTest {
        val events = stream<TextStreamEvent> { emit(TextStreamEvent(TextStreamEventType.ROLLBACK, "r")) }
        // The empty emit adds no characters, so the collected text is abc.
        val source = stream<String> { emit("ab"); emit(""); emit("c") }
            .withTextEventChannel(events)
            .withRollbackPrefix("before")
        val chars = source.toCharStream()
        val out = StringBuilder()
        chars.collect { out.append(it) }
        assertEquals("abc", out.toString())
        // The char stream keeps the same channel object and prefix as its source. Either cast
        // throws if the stream does not carry them.
        assertEquals(events, (chars as TextStreamEventCarrier).eventChannel)
        assertEquals("before", (chars as StreamRollbackPrefix).rollbackPrefix)

        val plain = StringBuilder()
        "xy".toCharStream().collect { plain.append(it) }
        assertEquals("xy", plain.toString())
    }

    @Test
    fun binderBuildsTheNodeTreeOfAGroup() = runTest {
        val child = StreamGroup(MarkdownProcessorType.INLINE_LATEX, stream { emit("\$x\$") })
        val group = StreamGroup(
            MarkdownProcessorType.PLAIN_TEXT,
            stream { emit("see "); emit("\$x\$") },
            listOf(child)
        )
        var rendered: MarkdownNode? = null
        // rendered is read right after bind, so the callback has to have run by then, or the !!
        // throws.
        MarkdownUIBinder(Unit) { _, node -> rendered = node }.bind(group)
        val node = rendered!!
        // The parent's content is all its stream emitted, and its children follow the child
        // groups, here one INLINE_LATEX node with its own content.
        assertEquals("see \$x\$", node.content.toString())
        assertEquals(listOf(MarkdownProcessorType.INLINE_LATEX), node.children.map { it.type })
        assertEquals("\$x\$", node.children[0].content.toString())
    }
}
