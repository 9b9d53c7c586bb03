/*
 * Screens speech results heard while listening for the wake word, runs speech-event workflows, and
 * on a wake phrase match starts the handoff to the floating chat. State is shared through fields
 * on the AIForegroundService: handoff flags gate later results, and timestamps throttle workflow
 * checks and debounce wake triggers.
 */
package com.ai.assistance.operit.api.chat

import com.ai.assistance.operit.api.speech.SpeechPrerollStore
import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.services.FloatingChatService
import com.ai.assistance.operit.util.AppLogger

/**
 * Handle recognition results in wake-word listening mode.
 */
private class WakeRecognitionHandler(
    private val service: AIForegroundService,
    private var lastText: String? = null,
    private var lastIsFinal: Boolean = false
) {
    suspend fun onRecognitionResult(result: SpeechService.RecognitionResult) {
        if (result.text.isBlank()) return

        // Only an exact repeat of both text and finality is dropped, so a final that repeats the
        // last partial still goes through.
        if (result.text == lastText && result.isFinal == lastIsFinal) {
            return
        }
        lastText = result.text
        lastIsFinal = result.isFinal

        AppLogger.d(
            "AIForegroundService",
            "唤醒识别输出(${if (result.isFinal) "final" else "partial"}): '${result.text}'"
        )

        // 唤醒交接进行中时忽略识别结果；若悬浮窗实例不存在则清除过期的交接状态
        if (service.wakeHandoffPending) {
            val hasFloating = FloatingChatService.getInstance() != null
            // Results are ignored while a handoff is pending, unless no stop is running and no
            // floating instance exists; then the stale state is reset and this result is handled
            // normally.
            if (!service.wakeStopInProgress && !hasFloating) {
                AppLogger.d(
                    "AIForegroundService",
                    "Clearing stale wake handoff pending state (no floating instance)"
                )
                service.wakeHandoffPending = false
                service.wakeStopInProgress = false
                service.pendingWakeTriggeredAtMs = 0L
                SpeechPrerollStore.clearPendingWakePhrase()
            } else {
                return
            }
        }

        try {
            // 语音事件触发器在唤醒监听模式下也要生效。
            // 这里做个轻量节流：partial 识别可能很频繁，避免每次都扫一遍工作流列表。
            val now = System.currentTimeMillis()
            // Finals always check; partials check at most every 350 ms, e.g. a partial 200 ms
            // after the last check is skipped.
            val shouldCheck =
                result.isFinal || (now - service.lastSpeechWorkflowCheckAtMs) >= 350L
            if (shouldCheck) {
                service.lastSpeechWorkflowCheckAtMs = now
                service.workflowRepository.triggerWorkflowsBySpeechEvent(
                    result.text,
                    result.isFinal
                )
            }
        } catch (e: Exception) {
            // A workflow failure is only logged, so wake matching below still runs.
            AppLogger.e("AIForegroundService", "Speech trigger processing failed: ${e.message}", e)
        }

        if (service.matchWakePhrase(result.text, service.currentWakePhrase, service.wakePhraseRegexEnabled)) {
            val now = System.currentTimeMillis()
            // A match within 3000 ms of the last trigger is dropped, e.g. one 2000 ms later does
            // nothing.
            if (now - service.lastWakeTriggerAtMs < 3000L) {
                return
            }
            service.lastWakeTriggerAtMs = now
            service.pendingWakeTriggeredAtMs = now
            // Set before launching so results arriving meanwhile take the pending branch above.
            service.wakeHandoffPending = true
            service.wakeStopInProgress = false

            AppLogger.d("AIForegroundService", "命中唤醒词: '${service.currentWakePhrase}' in '${result.text}'")

            SpeechPrerollStore.setPendingWakePhrase(service.currentWakePhrase, service.wakePhraseRegexEnabled)

            service.triggerWakeLaunch()

            service.scheduleWakeResume()
        }
    }
}
