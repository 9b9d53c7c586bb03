/*
 * Defines three tool permission levels and turns stored names back into them.
 */
package com.ai.assistance.operit.ui.permissions

/**
 * 工具权限枚举
 */
enum class PermissionLevel {
    ALLOW,       // 允许: 权限检查通过后，不需要确认，直接允许使用
    ASK, // 询问: 每次使用此工具时，都需要弹出确认框请求用户同意
    FORBID; // 禁止: 不允许使用此工具，工具调用将被直接取消
    
    companion object {
        /**
         * A null value, such as a missing stored entry, reaches the else branch and yields ASK.
         */
        fun fromString(value: String?): PermissionLevel {
            return when (value) {
                "ALLOW" -> ALLOW
                "ASK" -> ASK
                "CAUTION" -> ASK // 从旧的CAUTION映射到新的ASK
                "FORBID" -> FORBID
                else -> ASK // 默认为要求确认
            }
        }
    }
}
