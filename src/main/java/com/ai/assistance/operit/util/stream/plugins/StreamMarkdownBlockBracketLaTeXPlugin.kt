package com.ai.assistance.operit.util.stream.plugins

import com.ai.assistance.operit.util.stream.StreamKmpGraph
import com.ai.assistance.operit.util.stream.StreamKmpGraphBuilder
import com.ai.assistance.operit.util.stream.StreamKmpMatchResult
import com.ai.assistance.operit.util.stream.kmpPattern

/**
 * 这是一个 Markdown 流插件，用于从传入的字符流中识别由 `\[...\]` 包围的块级公式。
 *
 * @param includeDelimiters 是否输出起止分隔符。
 */
class StreamMarkdownBlockBracketLaTeXPlugin(private val includeDelimiters: Boolean = true) : StreamPlugin {
    override var state: PluginState = PluginState.IDLE
        private set

    private var startMatcher: StreamKmpGraph =
        StreamKmpGraphBuilder().build(
            pattern = kmpPattern {
                // Two characters: a backslash followed by an opening bracket.
                literal("\\[")
            }
        )

    private var endMatcher: StreamKmpGraph =
        StreamKmpGraphBuilder().build(
            pattern = kmpPattern {
                literal("\\]")
            }
        )

    /**
     * atStartOfLine is ignored, so a block may open mid-line. The result tells the consumer
     * whether to emit this character.
     */
    override fun processChar(char: Char, atStartOfLine: Boolean): Boolean {
        // Inside a block only the end matcher is fed, so another "\[" here is treated as content.
        if (state == PluginState.PROCESSING) {
            // When in PROCESSING, we only care about the end sequence.
            when (val endResult = endMatcher.processChar(char)) {
                is StreamKmpMatchResult.Match -> {
                    // End delimiter is matched. The plugin is done.
                    reset()
                    // Return whether delimiters should be emitted by the consumer.
                    return includeDelimiters
                }

                is StreamKmpMatchResult.InProgress -> {
                    // End delimiter is in progress.
                    // Return whether delimiters should be emitted by the consumer.
                    return includeDelimiters
                }

                is StreamKmpMatchResult.NoMatch -> {
                    // Regular content inside the block.
                    return true
                }
            }
        } else { // state is IDLE or TRYING
            when (val startResult = startMatcher.processChar(char)) {
                is StreamKmpMatchResult.Match -> {
                    state = PluginState.PROCESSING
                    // Both matchers restart, so no partial match from before the opening delimiter
                    // carries into the block.
                    endMatcher.reset()
                    startMatcher.reset()
                    // Start delimiter matched.
                    // Return whether the start delimiter should be emitted by the consumer.
                    return includeDelimiters
                }

                is StreamKmpMatchResult.InProgress -> {
                    state = PluginState.TRYING
                    // Start delimiter is in progress.
                    // Return whether this character should be emitted by the consumer.
                    return includeDelimiters
                }

                is StreamKmpMatchResult.NoMatch -> {
                    // A failed partial start drops back to IDLE with both matchers cleared; the
                    // breaking character is emitted as ordinary text.
                    if (state == PluginState.TRYING) {
                        // The character does not match the expected one.
                        // Reset status.
                        reset()
                    }
                    // Character is not part of a start delimiter.
                    return true
                }
            }
        }
    }

    override fun initPlugin(): Boolean {
        reset()
        // Always reports success after clearing state.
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
