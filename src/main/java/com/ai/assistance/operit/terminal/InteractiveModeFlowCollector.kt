package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.FlowCollector

/**
 * 终端状态交互模式FlowCollector转换属性
 */
val FlowCollector<Boolean>.isInteractiveModeCollector: FlowCollector<TerminalState>
    get() = FlowCollector { state ->
        this@isInteractiveModeCollector.emit(state.currentSession?.isInteractiveMode ?: false)
    }
