package com.ai.assistance.operit.terminal.provider.type

/**
 * Terminal类型枚举
 */
enum class TerminalType {
    /**
     * Reordering constants changes their ordinal values.
     */
    LOCAL,      // 本地Terminal
    SSH,        // SSH远程Terminal
    ADB         // ADB远程Terminal
}
