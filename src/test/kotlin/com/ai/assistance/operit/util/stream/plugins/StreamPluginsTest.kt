package com.ai.assistance.operit.util.stream.plugins

import com.ai.assistance.operit.util.stream.StreamKmpGraphBuilder
import com.ai.assistance.operit.util.stream.StreamKmpMatchResult
import com.ai.assistance.operit.util.stream.kmpPattern
import com.ai.assistance.operit.util.stream.splitBy
import com.ai.assistance.operit.util.stream.stream
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric host: runTest in a plain-JVM test sets up Dispatchers.Main outside the sandbox,
// which breaks later Robolectric tests in the same JVM.
@RunWith(RobolectricTestRunner::class)
class StreamPluginsTest {
    private fun split(text: String, vararg plugins: StreamPlugin): List<Pair<String, String>> {
        val groups = ArrayList<Pair<String, String>>()
        runTest {
            stream<Char> { text.forEach { emit(it) } }.splitBy(plugins.toList()).collect { group ->
                val sb = StringBuilder()
                group.stream.collect { sb.append(it) }
                groups.add((group.tag?.javaClass?.simpleName ?: "text") to sb.toString())
            }
        }
        return groups
    }

    @Test
    fun eachPluginClaimsItsOwnSyntax() {
        val plugins = arrayOf(
            StreamMarkdownBlockLaTeXPlugin(),
            StreamMarkdownBlockBracketLaTeXPlugin(),
            StreamMarkdownInlineParenLaTeXPlugin(),
            StreamXmlPlugin()
        )
        assertEquals(
            listOf(
                "text" to "a ",
                "StreamMarkdownBlockLaTeXPlugin" to "$\$x^2$$",
                "text" to " b ",
                "StreamMarkdownBlockBracketLaTeXPlugin" to "\\[y\\]",
                "text" to " c ",
                "StreamMarkdownInlineParenLaTeXPlugin" to "\\(z\\)",
                "text" to " ",
                "StreamXmlPlugin" to "<br/>",
                "text" to " end"
            ),
            split("a $\$x^2$$ b \\[y\\] c \\(z\\) <br/> end", *plugins)
        )
        assertEquals(
            listOf("text" to "x\n", "StreamJsonPlugin" to "{\"a\": [1, \"}\"]}", "text" to "\ny"),
            split("x\n{\"a\": [1, \"}\"]}\ny", StreamJsonPlugin())
        )
    }

    @Test
    fun delimitersCanBeLeftOut() {
        assertEquals(
            listOf("text" to "a ", "StreamMarkdownBlockLaTeXPlugin" to "x", "text" to " b"),
            split("a $\$x$$ b", StreamMarkdownBlockLaTeXPlugin(includeDelimiters = false))
        )
        assertEquals(
            listOf("text" to "p ", "StreamMarkdownInlineParenLaTeXPlugin" to "q", "text" to "."),
            split("p \\(q\\).", StreamMarkdownInlineParenLaTeXPlugin(includeDelimiters = false))
        )
    }

    @Test
    fun falseStartsStayText() {
        assertEquals(listOf("text" to "a < b and <1> or <x\ny>"), split("a < b and <1> or <x\ny>", StreamXmlPlugin()))
        // "\(" at the end of a line never opens inline LaTeX.
        assertEquals(listOf("text" to "\\(\nq"), split("\\(\nq", StreamMarkdownInlineParenLaTeXPlugin()))
        assertEquals(listOf("text" to "no {json} here"), split("no {json} here", StreamJsonPlugin()))
    }

    @Test
    fun linkPluginTracksALinkAndResets() {
        val link = StreamMarkdownLinkPlugin()
        link.initPlugin()
        val states = "[t](u) x".map { link.processChar(it, false); link.state }
        assertEquals(
            listOf(
                PluginState.TRYING, PluginState.PROCESSING, PluginState.PROCESSING,
                PluginState.PROCESSING, PluginState.PROCESSING, PluginState.IDLE,
                PluginState.IDLE, PluginState.IDLE
            ),
            states
        )
        link.processChar('[', false)
        link.processChar('a', false)
        link.processChar('\n', false)
        assertEquals(PluginState.IDLE, link.state)
    }

    @Test
    fun kmpGraphFallsBackOnOverlappingStarts() {
        val graph = StreamKmpGraphBuilder().build(kmpPattern { literal("aab") })
        val results = "aaab".map { graph.processChar(it) }
        assertEquals(StreamKmpMatchResult.InProgress, results[2])
        assertEquals(StreamKmpMatchResult.Match, results[3])
        graph.reset()
        assertEquals(StreamKmpMatchResult.NoMatch, graph.processChar('b'))

        val star = StreamKmpGraphBuilder().build(kmpPattern {
            char('<')
            group(1) { greedyStar { noneOf('>') } }
            char('>')
        })
        assertEquals(
            listOf(StreamKmpMatchResult.InProgress, StreamKmpMatchResult.Match),
            "<>".map { star.processChar(it) }
        )
    }
}
