package com.ai.assistance.operit.terminal.data

import com.ai.assistance.operit.terminal.view.domain.ansi.AnsiTerminalEmulator

enum class SessionInitState {
    INITIALIZING,
    READY,
    FAILED
}

/** 单个终端会话的状态 */
data class TerminalSessionData(
    val id: String,
    val title: String,
    val initState: SessionInitState = SessionInitState.INITIALIZING,
    val currentDirectory: String = "~",
    val ansiParser: AnsiTerminalEmulator = AnsiTerminalEmulator(),
    val isFullscreen: Boolean = false,
    val isInteractiveMode: Boolean = false,
    val interactivePrompt: String = "",
    val isInitializing: Boolean = false,
    val isCommandRunning: Boolean = false,
    /** Grows with each output chunk, so the state changes although the emulator is the same object. */
    val outputVersion: Long = 0
)
