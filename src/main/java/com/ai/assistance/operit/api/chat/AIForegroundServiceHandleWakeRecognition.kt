/*
 * Handles one wake recognition result. It drops blank and repeated results and clears a stale wake
 * handoff. It forwards the text to speech-triggered workflows at a throttled rate, then checks for
 * the wake phrase and starts the wake launch. The handoff flags and trigger timestamps live on the
 * service, so later results see what this call set.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.api.speech.SpeechPrerollStore
import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.services.FloatingChatService
import com.ai.assistance.operit.util.AppLogger
import kotlin.jvm.internal.Ref

internal suspend fun AIForegroundService.handleWakeRecognitionResult(
    result: SpeechService.RecognitionResult,
    lastText: Ref.ObjectRef<String>,
    lastIsFinal: Ref.BooleanRef
) {
    val text = result.text
    if (text.isBlank()) {
        return
    }
    // A result is skipped only when both the text and its finality match, so a partial followed by
    // an identical final still passes.
    if (text == lastText.element && result.isFinal == lastIsFinal.element) {
        return
    }
    lastText.element = text
    lastIsFinal.element = result.isFinal
    AppLogger.d("AIForegroundService", "唤醒识别输出(${if (result.isFinal) "final" else "partial"}): '$text'")

    // A pending handoff blocks all handling while a stop is in progress or a floating chat
    // instance exists; otherwise the handoff is reset.
    if (wakeHandoffPending) {
        val hasFloatingInstance = FloatingChatService.getInstance() != null
        if (wakeStopInProgress || hasFloatingInstance) {
            return
        }
        AppLogger.d("AIForegroundService", "Clearing stale wake handoff pending state (no floating instance)")
        wakeHandoffPending = false
        wakeStopInProgress = false
        pendingWakeTriggeredAtMs = 0L
        SpeechPrerollStore.clearPendingWakePhrase()
    }

    val now = System.currentTimeMillis()
    // Final results always reach workflows, but partials reach them at most once per 350 ms;
    // partials at 0 and 200 ms send only the first.
    if (result.isFinal || now - lastSpeechWorkflowCheckAtMs >= 350) {
        try {
            lastSpeechWorkflowCheckAtMs = now
            workflowRepository.triggerWorkflowsBySpeechEvent(text, result.isFinal)
        } catch (e: Exception) {
            AppLogger.e("AIForegroundService", "Speech trigger processing failed: ${e.message}", e)
        }
    }

    val matched = matchWakePhrase(text, currentWakePhrase, wakePhraseRegexEnabled)
    if (matched) {
        val currentTime = System.currentTimeMillis()
        // Matches within 3000 ms of the previous trigger are ignored, so one utterance cannot
        // launch twice.
        if (currentTime - lastWakeTriggerAtMs < 3000) {
            return
        }
        lastWakeTriggerAtMs = currentTime
        pendingWakeTriggeredAtMs = currentTime
        wakeHandoffPending = true
        wakeStopInProgress = false
        AppLogger.d("AIForegroundService", "命中唤醒词: '$currentWakePhrase' in '$text'")
        SpeechPrerollStore.setPendingWakePhrase(currentWakePhrase, wakePhraseRegexEnabled)
        triggerWakeLaunch()
        scheduleWakeResume()
    }
}
