/*
 * Lists the three answers a user can give to a tool permission prompt.
 */
package com.ai.assistance.operit.ui.permissions

/**
 * 权限请求结果
 */
enum class PermissionRequestResult {
    ALLOW,
    DENY,
    ALWAYS_ALLOW  // 选择"总是允许"时使用
}
