package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.FlowCollector

/**
 * 终端状态交互提示信息FlowCollector转换属性
 */
val FlowCollector<String>.interactivePromptCollector: FlowCollector<TerminalState>
    get() = FlowCollector { state ->
        this@interactivePromptCollector.emit(state.currentSession?.interactivePrompt ?: "")
    }
