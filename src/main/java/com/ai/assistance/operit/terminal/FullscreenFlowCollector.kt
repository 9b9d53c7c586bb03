package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.FlowCollector

/**
 * 终端状态全屏模式FlowCollector转换属性
 */
val FlowCollector<Boolean>.isFullscreenCollector: FlowCollector<TerminalState>
    get() = FlowCollector { state ->
        this@isFullscreenCollector.emit(state.currentSession?.isFullscreen ?: false)
    }
