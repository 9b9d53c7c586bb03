/*
 * Turns each press into either a text-entry tap or a hold-to-speak recording. A gesture waits up
 * to holdToSpeakTriggerMs for release: an early release focuses the field and shows the keyboard,
 * while a longer hold starts voice capture. While held, vertical drag beyond cancelThresholdPx
 * marks the cancel region, and on release onStopVoiceCapture gets true to keep the recording or
 * false to drop it. The shared MutableState flags let the UI draw the hold, pressed and cancel
 * states.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlin.math.abs

/** Pointer input state machine for hold-to-speak interactions. */
internal class HoldToSpeakPointerInput(
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val holdToSpeakTriggerMs: Long,
    private val focusRequester: FocusRequester,
    private val onStartVoiceCapture: () -> Unit,
    private val onStopVoiceCapture: (Boolean) -> Unit,
    private val cancelThresholdPx: Float,
    private val allowBlankFocus: MutableState<Boolean>,
    private val isHoldToSpeakMode: MutableState<Boolean>,
    private val isPressed: MutableState<Boolean>,
    private val isCancelRegion: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false takes the press even if another handler already consumed
            // it, and consuming it here keeps later handlers from reacting.
            val down = awaitFirstDown(requireUnconsumed = false)
            down.consume()

            // Focus is dropped at press time so the keyboard stays hidden while waiting to see
            // whether this becomes a hold.
            allowBlankFocus.value = false
            focusManager.clearFocus(force = true)
            keyboardController?.hide()

            val releasedBeforeTimeout =
                withTimeoutOrNull(holdToSpeakTriggerMs) {
                    while (true) {
                        val event = awaitPointerEvent(pass = PointerEventPass.Final)
                        if (event.changes.isEmpty()) {
                            return@withTimeoutOrNull true
                        }

                        val trackedChange = event.changes.firstOrNull { it.id == down.id }
                        if (trackedChange == null) {
                            // When the original pointer is absent from the event, release counts
                            // only if no pointer at all is still pressed.
                            if (event.changes.none { it.pressed }) {
                                return@withTimeoutOrNull true
                            }
                        } else if (!trackedChange.pressed) {
                            return@withTimeoutOrNull true
                        }
                    }
                }

            if (releasedBeforeTimeout == true) {
                allowBlankFocus.value = true
                focusRequester.requestFocus()
                keyboardController?.show()
                return@awaitEachGesture
            }

            // Cancel region is decided by vertical drag distance from the initial touch point.
            val startY = down.position.y
            isHoldToSpeakMode.value = true
            isPressed.value = true
            isCancelRegion.value = false

            allowBlankFocus.value = false
            focusManager.clearFocus(force = true)
            keyboardController?.hide()

            onStartVoiceCapture()

            while (true) {
                val event = awaitPointerEvent(pass = PointerEventPass.Final)
                val trackedChange = event.changes.firstOrNull { it.id == down.id }
                if (trackedChange != null && trackedChange.pressed) {
                    val y = trackedChange.position.y
                    val dy = y - startY
                    // Drag in either direction counts: with a threshold of 100 and startY 500, a
                    // finger at 380 gives dy -120, and abs(-120) > 100 enters the cancel region.
                    val isCanceling = abs(dy) > cancelThresholdPx
                    isCancelRegion.value = isCanceling
                } else {
                    allowBlankFocus.value = false
                    focusManager.clearFocus(force = true)
                    keyboardController?.hide()

                    val shouldCancel = isCancelRegion.value
                    onStopVoiceCapture(!shouldCancel)

                    // Flags are cleared so the next gesture starts from the idle state.
                    isCancelRegion.value = false
                    isPressed.value = false
                    isHoldToSpeakMode.value = false
                    return@awaitEachGesture
                }
            }
        }
    }
}
