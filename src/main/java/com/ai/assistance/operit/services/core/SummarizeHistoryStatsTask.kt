/*
 * Hands input and output token counts plus the new window size to the token stats delegate, keyed
 * by currentChatIdForStats.
 */
package com.ai.assistance.operit.services.core

fun recordSummarizeHistoryTokenCounts(
    delegate: MessageCoordinationDelegate,
    currentChatIdForStats: String,
    inputTokens: Int,
    outputTokens: Int,
    newWindowSize: Int
) {
    delegate.tokenStatsDelegate.setTokenCounts(
        currentChatIdForStats,
        inputTokens,
        outputTokens,
        newWindowSize
    )
}
