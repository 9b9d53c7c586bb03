/*
 * Drops both the processing controller and the enhanced AI service registered under chatId,
 * clearing that chat's active response stream state.
 */
package com.ai.assistance.operit.core.chat

@Suppress("ComplexRedundantLet", "ConstPropertyName", "LiftReturnOrAssignment", "MaximumLineLength", "NoNameShadowing", "ParserError", "ReplaceManualRangeWithIndicesCalls", "ReplaceRangeToWithUntil", "RemoveExplicitTypeArguments")
suspend fun clearResponseStreamState(chatId: String) {
    AIMessageManager.activeMessageProcessingControllerByChatId.remove(chatId)
    AIMessageManager.activeEnhancedAiServiceByChatId.remove(chatId)
}
