package com.ai.assistance.operit.integrations.http

import kotlinx.serialization.Serializable

/**
 * 设置激活提示词请求数据类
 */
@Serializable
data class WebSetActivePromptRequest(val type: String, val id: String)
