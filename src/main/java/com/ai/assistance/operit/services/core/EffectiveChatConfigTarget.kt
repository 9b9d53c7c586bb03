package com.ai.assistance.operit.services.core

/**
 * The model config the current chat uses: [configId], and whether it just follows the global
 * active config (no character card binds another one). [isResolved] is false only for the
 * placeholder held while the target is still being worked out.
 */
data class EffectiveChatConfigTarget(
    val configId: String,
    val followsGlobalActiveConfig: Boolean,
    val isResolved: Boolean = true
) {
    companion object {
        val UNRESOLVED = EffectiveChatConfigTarget(configId = "", followsGlobalActiveConfig = true, isResolved = false)
    }
}
