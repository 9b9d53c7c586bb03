/*
 * Forwards a config-change signal to the delegate, passing the EnhancedAIService instance captured
 * at construction.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.api.chat.EnhancedAIService

class ConfigChangedNotifier(
    private val delegate: ApiConfigDelegate,
    private val enhancedAiService: EnhancedAIService
) {
    suspend fun invoke() {
        delegate.onConfigChanged(enhancedAiService)
    }
}
