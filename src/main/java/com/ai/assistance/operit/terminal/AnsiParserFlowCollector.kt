package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState
import com.ai.assistance.operit.terminal.view.domain.ansi.AnsiTerminalEmulator

import kotlinx.coroutines.flow.FlowCollector

/**
 * 终端状态ANSI解析器FlowCollector转换属性
 */
val FlowCollector<AnsiTerminalEmulator>.ansiParserCollector: FlowCollector<TerminalState>
    get() = FlowCollector { state ->
        this@ansiParserCollector.emit(state.currentSession?.ansiParser ?: AnsiTerminalEmulator())
    }
