package com.ai.assistance.operit.ui.features.chat.webview.workspace

import kotlinx.serialization.Serializable

/**
 * Server configuration
 */
@Serializable
data class ServerConfig(
    val enabled: Boolean = false,
    val port: Int = 8093,
    val autoStart: Boolean = false
)
