/*
 * Passes input and output token counts and the new window size to the token stats delegate under
 * originalChatId.
 */
package com.ai.assistance.operit.services.core

fun recordAsyncSummaryTokenCounts(
    delegate: MessageCoordinationDelegate,
    originalChatId: String,
    inputTokens: Int,
    outputTokens: Int,
    newWindowSize: Int
) {
    delegate.tokenStatsDelegate.setTokenCounts(
        originalChatId,
        inputTokens,
        outputTokens,
        newWindowSize
    )
}
