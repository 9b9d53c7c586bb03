package com.ai.assistance.operit.util.stream.plugins

/**
 * Recognises a JSON object or array that starts a line: from its opening `{` or `[` to the
 * bracket that closes it, skipping brackets inside strings. [shouldEmit] decides which of its
 * characters are output.
 */
abstract class BaseJsonPlugin : StreamPlugin {
    override var state: PluginState = PluginState.IDLE
        protected set

    private var depth = 0
    private var inString = false
    private var escaped = false

    abstract fun shouldEmit(c: Char): Boolean

    override fun processChar(c: Char, atStartOfLine: Boolean): Boolean {
        if (state != PluginState.PROCESSING) {
            if (atStartOfLine && (c == '{' || c == '[')) {
                state = PluginState.PROCESSING
                depth = 1
                return shouldEmit(c)
            }
            return true
        }
        if (inString) {
            when {
                escaped -> escaped = false
                c == '\\' -> escaped = true
                c == '"' -> inString = false
            }
        } else {
            when (c) {
                '"' -> inString = true
                '{', '[' -> depth++
                '}', ']' -> {
                    depth--
                    if (depth == 0) {
                        val emit = shouldEmit(c)
                        reset()
                        return emit
                    }
                }
            }
        }
        return shouldEmit(c)
    }

    override fun initPlugin(): Boolean {
        reset()
        return true
    }

    override fun reset() {
        state = PluginState.IDLE
        depth = 0
        inString = false
        escaped = false
    }

    override fun destroy() {
    }
}
