/*
 * Streams the wake speech provider's recognition results into the wake handler; collectLatest
 * cancels an unfinished handler call when a newer result arrives.
 */
package com.ai.assistance.operit.api.chat

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest

suspend fun AIForegroundService.collectWakeRecognition() {
    val speechService = ensureWakeSpeechProvider()

    // Both start empty or false, so the first non-blank result is never skipped as a repeat.
    val lastText = Ref.ObjectRef<String>().apply { element = "" }
    val lastIsFinal = Ref.BooleanRef()

    speechService.recognitionResultFlow.collectLatest { result ->
        handleWakeRecognitionResult(result, lastText, lastIsFinal)
    }
}
