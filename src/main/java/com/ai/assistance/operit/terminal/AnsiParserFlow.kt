/*
 * Maps every TerminalState from upstream to its current session's ANSI emulator, or to a newly
 * built emulator when there is no current session.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState
import com.ai.assistance.operit.terminal.view.domain.ansi.AnsiTerminalEmulator

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 终端状态ANSI解析器Flow扩展属性
 */
val Flow<TerminalState>.ansiParser: Flow<AnsiTerminalEmulator>
    get() = object : Flow<AnsiTerminalEmulator> {
        override suspend fun collect(collector: FlowCollector<AnsiTerminalEmulator>) {
            // Upstream is collected only when this flow is collected, giving one emission per
            // state.
            this@ansiParser.collect(collector.ansiParserCollector)
        }
    }
