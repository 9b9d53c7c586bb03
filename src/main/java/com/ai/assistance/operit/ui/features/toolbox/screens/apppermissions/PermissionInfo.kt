package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

// 定义权限信息数据类
data class PermissionInfo(
    val name: String,
    val description: String,
    val granted: Boolean,
    val dangerous: Boolean,
    val group: String,
    val rawName: String // 原始权限名称，用于操作
)
