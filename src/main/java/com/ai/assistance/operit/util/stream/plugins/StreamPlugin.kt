package com.ai.assistance.operit.util.stream.plugins

/**
 * A recogniser fed one character at a time by the splitter ([com.ai.assistance.operit.util.stream.splitBy]).
 * While its [state] is PROCESSING the plugin owns the text; TRYING holds text back until the
 * plugin decides; WAITFOR asks for one more character.
 */
interface StreamPlugin {
    val state: PluginState

    /**
     * Feeds one character; [atStartOfLine] is true when the character before it was a newline
     * (or there was none). Returns whether the character belongs in the output.
     */
    fun processChar(c: Char, atStartOfLine: Boolean): Boolean

    /** Prepares the plugin before a stream starts; returns whether it is ready. */
    fun initPlugin(): Boolean

    /** Back to IDLE, forgetting any partial match. */
    fun reset()

    /** Releases what the plugin holds. */
    fun destroy()
}
