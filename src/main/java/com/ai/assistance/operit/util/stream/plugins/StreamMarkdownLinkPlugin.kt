/*
 * Follows a Markdown inline link of the form [text](target) character by character. A "[" moves
 * the state from IDLE to TRYING. The characters after it go to a second matcher covering the text,
 * "](", the target and ")", and the state switches to PROCESSING while that matcher reports
 * progress. A full match or any mismatch resets to IDLE and clears both matchers. Every character
 * returns true, so the plugin only tracks state, and atStartOfLine is unused.
 */
package com.ai.assistance.operit.util.stream.plugins

import com.ai.assistance.operit.util.stream.StreamKmpGraph
import com.ai.assistance.operit.util.stream.StreamKmpGraphBuilder
import com.ai.assistance.operit.util.stream.StreamKmpMatchResult
import com.ai.assistance.operit.util.stream.kmpPattern

class StreamMarkdownLinkPlugin : StreamPlugin {
    override var state: PluginState = PluginState.IDLE
        private set

    /**
     * Matches a lone "[", which only arms the content matcher; the bracket itself is not fed to
     * that matcher.
     */
    private val startMatcher: StreamKmpGraph = StreamKmpGraphBuilder().build(
        kmpPattern {
            literal("[")
        }
    )

    private val linkContentMatcher: StreamKmpGraph = StreamKmpGraphBuilder().build(
        kmpPattern {
            // Group 2 holds the link text, a run of characters other than ']' and newline, so a
            // line break inside the text ends the attempt.
            group(2) {
                greedyStar {
                    noneOf(']', '\n')
                }
            }
            literal("](")
            // Group 3 holds the target, which runs up to the first ')' or newline.
            group(3) {
                greedyStar {
                    noneOf(')', '\n')
                }
            }
            char(')') // 结束
        }
    )

    override fun processChar(c: Char, atStartOfLine: Boolean): Boolean {
        when (state) {
            PluginState.IDLE -> {
                if (startMatcher.processChar(c) is StreamKmpMatchResult.Match) {
                    state = PluginState.TRYING
                }
                return true
            }
            PluginState.TRYING -> {
                // The first character after "[" decides the attempt: progress moves to PROCESSING,
                // and a match or mismatch clears everything.
                return when (linkContentMatcher.processChar(c)) {
                    is StreamKmpMatchResult.Match -> {
                        reset()
                        true
                    }
                    is StreamKmpMatchResult.InProgress -> {
                        state = PluginState.PROCESSING
                        true
                    }
                    is StreamKmpMatchResult.NoMatch -> {
                        reset()
                        true
                    }
                }
            }
            PluginState.PROCESSING -> {
                // Example: for "[ab](u)", 'a' enters PROCESSING, each later character reports
                // progress, and the closing ')' matches and returns to IDLE.
                return when (linkContentMatcher.processChar(c)) {
                    is StreamKmpMatchResult.Match -> {
                        reset()
                        true
                    }
                    is StreamKmpMatchResult.InProgress -> {
                        true
                    }
                    is StreamKmpMatchResult.NoMatch -> {
                        reset()
                        true
                    }
                }
            }
            else -> return true
        }
    }

    override fun initPlugin(): Boolean {
        reset()
        return true
    }

    override fun reset() {
        state = PluginState.IDLE
        startMatcher.reset()
        linkContentMatcher.reset()
    }

    override fun destroy() {
    }
}
