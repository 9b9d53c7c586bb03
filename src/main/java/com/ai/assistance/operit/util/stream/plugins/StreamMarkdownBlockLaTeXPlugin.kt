package com.ai.assistance.operit.util.stream.plugins

import com.ai.assistance.operit.util.stream.StreamKmpGraph
import com.ai.assistance.operit.util.stream.StreamKmpGraphBuilder
import com.ai.assistance.operit.util.stream.StreamKmpMatchResult
import com.ai.assistance.operit.util.stream.kmpPattern

/** A plugin for processing markdown block LaTeX expressions delimited by `$$`. */
class StreamMarkdownBlockLaTeXPlugin(
    private val includeDelimiters: Boolean = true
) : StreamPlugin {

    // Current state.
    override var state: PluginState = PluginState.IDLE
        private set

    private var startMatcher: StreamKmpGraph = StreamKmpGraphBuilder().build(
        kmpPattern { literal("\$\$") }
    )
    private var endMatcher: StreamKmpGraph = StreamKmpGraphBuilder().build(
        kmpPattern { literal("\$\$") }
    )

    override fun processChar(c: Char, atStartOfLine: Boolean): Boolean {
        // Inside a LaTeX block, look for the closing marker.
        if (state == PluginState.PROCESSING) {
            val result = endMatcher.processChar(c)
            return when (result) {
                is StreamKmpMatchResult.Match -> {
                    // End marker matched.
                    reset()
                    includeDelimiters
                }
                is StreamKmpMatchResult.InProgress -> {
                    // Possibly part of the end marker
                    includeDelimiters
                }
                is StreamKmpMatchResult.NoMatch -> {
                    // Ordinary content of the LaTeX block.
                    true
                }
            }
        }

        val result = startMatcher.processChar(c)

        return when (result) {
            is StreamKmpMatchResult.Match -> {
                // Start marker matched, start processing
                state = PluginState.PROCESSING
                endMatcher.reset()
                startMatcher.reset()
                includeDelimiters
            }

            is StreamKmpMatchResult.InProgress -> {
                // Still looking for the start marker
                state = PluginState.TRYING
                includeDelimiters
            }

            is StreamKmpMatchResult.NoMatch -> {
                // A partial start marker failed to complete, go back to idle
                if (state == PluginState.TRYING) {
                    reset()
                }
                true
            }
        }
    }

    override fun initPlugin(): Boolean {
        reset()
        return true
    }

    override fun reset() {
        state = PluginState.IDLE
        startMatcher.reset()
        endMatcher.reset()
    }

    override fun destroy() {
        // No resources to release.
    }
}
