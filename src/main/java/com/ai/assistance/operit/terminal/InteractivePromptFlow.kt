/*
 * Maps each TerminalState to its current session's interactive prompt text, emitting an empty
 * string when there is no current session.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 终端状态交互提示信息Flow扩展属性
 */
val Flow<TerminalState>.interactivePrompt: Flow<String>
    get() = object : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            // Every upstream state yields one prompt emission, repeats included.
            this@interactivePrompt.collect(collector.interactivePromptCollector)
        }
    }
