/*
 * Handles each generated token. Once the provider is cancelled, it returns false without counting
 * or emitting the token. Otherwise it counts the token, emits it and reports the counts.
 */
package com.ai.assistance.operit.api.chat.llmprovider

import com.ai.assistance.operit.util.stream.StreamCollector

internal class TokenStreamHandler(
    private val provider: MNNProvider,
    private val outputTokenCount: kotlin.jvm.internal.Ref.IntRef,
    private val collector: StreamCollector<String>,
    private val onTokensUpdated: suspend (Int, Int, Int) -> Unit
) : (String) -> Boolean {
    override fun invoke(token: String): Boolean {
        if (provider.isCancelled) {
            return false
        }
        outputTokenCount.element += 1
        // Mirrors the shared counter into the provider so both hold the same output count.
        provider._outputTokenCount = outputTokenCount.element
        // Blocks the calling thread until the token has been emitted.
        kotlinx.coroutines.runBlocking { collector.emit(token) }
        // Failures of the token-count callback are ignored.
        runCatching {
            kotlinx.coroutines.runBlocking {
                // The middle argument is always passed as 0.
                onTokensUpdated(provider._inputTokenCount, 0, provider._outputTokenCount)
            }
        }
        return true
    }
}
