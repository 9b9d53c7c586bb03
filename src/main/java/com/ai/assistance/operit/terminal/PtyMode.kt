/*
 * Holds a snapshot of PTY mode flags and the readable byte count, and judges waiting-for-input
 * from that count alone.
 */
package com.ai.assistance.operit.terminal

/**
 * PTY模式信息
 */
data class PtyMode(
    val isCanonicalMode: Boolean,      // 规范模式（行缓冲）
    val isEchoEnabled: Boolean,         // 回显已启用
    val isSignalEnabled: Boolean,       // 信号已启用
    val isExtendedEnabled: Boolean,     // 扩展已启用
    val availableBytes: Int             // 可读字节数
) {
    /**
     * 检测是否等待输入：没有可读数据时视为在等待输入
     */
    fun isWaitingForInput(): Boolean {
        // Both branches reduce to availableBytes == 0, so 0 bytes gives true and 5 gives false
        // whatever the canonical flag says.
        return when {
            !isCanonicalMode && availableBytes == 0 -> true
            else -> availableBytes == 0
        }
    }
}
