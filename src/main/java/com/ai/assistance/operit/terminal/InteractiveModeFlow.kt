/*
 * Maps each TerminalState to whether its current session is in interactive mode, emitting false
 * when there is no current session.
 */
package com.ai.assistance.operit.terminal

import com.ai.assistance.operit.terminal.data.TerminalState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 终端状态交互模式Flow扩展属性
 */
val Flow<TerminalState>.isInteractiveMode: Flow<Boolean>
    get() = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            // Each collector of this flow starts its own collection of the upstream flow.
            this@isInteractiveMode.collect(collector.isInteractiveModeCollector)
        }
    }
