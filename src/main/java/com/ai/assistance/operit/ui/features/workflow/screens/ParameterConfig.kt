package com.ai.assistance.operit.ui.features.workflow.screens

/**
 * 参数配置
 */
data class ParameterConfig(
    val key: String,
    val isReference: Boolean,
    val value: String,
)
