/*
 * Tracks inline math written as \( ... \) one character at a time. One matcher looks for the
 * opener, "\(" plus one non-newline character, and another looks for the closing "\)". State moves
 * from IDLE to TRYING while the opener is partly matched and to PROCESSING once it completes. It
 * returns to IDLE when the closer matches or the opener fails. Each character returns true, except
 * characters that partly or fully match a delimiter, which return includeDelimiters.
 */
package com.ai.assistance.operit.util.stream.plugins

import com.ai.assistance.operit.util.stream.StreamKmpGraph
import com.ai.assistance.operit.util.stream.StreamKmpGraphBuilder
import com.ai.assistance.operit.util.stream.StreamKmpMatchResult
import com.ai.assistance.operit.util.stream.kmpPattern

/**
 * Inline LaTeX plugin using \( ... \) delimiters (without dollar signs).
 *
 * Matching rules:
 * - Start: "\(" followed by one character that is not '\n'
 * - End: "\)"
 */
class StreamMarkdownInlineParenLaTeXPlugin(
        private val includeDelimiters: Boolean = true,
) : StreamPlugin {
    override var state: PluginState = PluginState.IDLE
        private set

    private lateinit var startMatcher: StreamKmpGraph
    private lateinit var endMatcher: StreamKmpGraph

    init {
        startMatcher = StreamKmpGraphBuilder().build(
            kmpPattern {
                literal("\\(")  // Matches "\(" (unescaped backslash + paren)
                // Minimal non-empty body.
                noneOf('\n')
            }
        )

        endMatcher = StreamKmpGraphBuilder().build(
            kmpPattern {
                // Matches "\)" (unescaped backslash + paren)
                literal("\\)")
            }
        )
    }

    override fun processChar(c: Char, atStartOfLine: Boolean): Boolean {
        // In PROCESSING only the end matcher is fed, and outside it only the start matcher is, so
        // the two never advance on the same character.
        return if (state == PluginState.PROCESSING) {
            when (endMatcher.processChar(c)) {
                is StreamKmpMatchResult.Match -> {
                    reset()
                    // The final ')' of the closer gets the same flag as the backslash that came
                    // before it.
                    includeDelimiters
                }
                is StreamKmpMatchResult.InProgress -> includeDelimiters
                is StreamKmpMatchResult.NoMatch -> true
            }
        } else {
            when (startMatcher.processChar(c)) {
                is StreamKmpMatchResult.Match -> {
                    // Example: for "\(x", '\' and '(' report InProgress, then 'x' completes the
                    // start pattern and switches to PROCESSING, and 'x' itself returns true as
                    // math content.
                    state = PluginState.PROCESSING
                    // Both matchers restart so that the search for the closer begins with the
                    // character after the opener.
                    endMatcher.reset()
                    startMatcher.reset()
                    true
                }
                is StreamKmpMatchResult.InProgress -> {
                    state = PluginState.TRYING
                    includeDelimiters
                }
                is StreamKmpMatchResult.NoMatch -> {
                    // A failed opener in TRYING drops back to IDLE with fresh matchers, while a
                    // NoMatch in IDLE needs no reset.
                    if (state == PluginState.TRYING) {
                        reset()
                    }
                    true
                }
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
    }
}
