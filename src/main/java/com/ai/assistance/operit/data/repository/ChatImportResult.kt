package com.ai.assistance.operit.data.repository

/**
 * 聊天导入结果统计
 */
data class ChatImportResult(
    val new: Int,      // 新导入的对话数
    val updated: Int,  // 更新的对话数
    val skipped: Int   // 跳过的对话数
) {
    /**
     * 总数（新增+更新）
     */
    val total: Int get() = new + updated
}
