package com.ai.assistance.operit.util.stream.plugins

/**
 * 流插件的状态。
 */
enum class PluginState {
    /**
     * IDLE：空闲状态，任何新块的起始点，或作为无效匹配的回退状态
     */
    IDLE,

    /**
     * TRYING：已看到起始标记的开始，正在尝试匹配完整的起始标记。
     */
    TRYING,

    /**
     * PROCESSING：已完全识别出起始标记，正在处理内容。
     */
    PROCESSING,

    /**
     * WAITFOR：等待后续输入以继续判断。
     */
    WAITFOR
}
