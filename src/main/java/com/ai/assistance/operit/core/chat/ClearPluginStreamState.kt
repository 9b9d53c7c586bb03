/*
 * Removes the chat's entries from the active processing controller map and the enhanced AI service
 * map, so later lookups for this chatId find nothing.
 */
package com.ai.assistance.operit.core.chat

@Suppress("ComplexRedundantLet", "ConstPropertyName", "LiftReturnOrAssignment", "MaximumLineLength", "NoNameShadowing", "ParserError", "ReplaceManualRangeWithIndicesCalls", "ReplaceRangeToWithUntil", "RemoveExplicitTypeArguments")
private suspend fun clearPluginStreamState(chatId: String) {
    AIMessageManager.activeMessageProcessingControllerByChatId.remove(chatId)
    AIMessageManager.activeEnhancedAiServiceByChatId.remove(chatId)
}
