package com.ai.assistance.operit.ui.common.markdown

import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Touch handling of the canvas code view (CanvasMonospaceDragGestureHandler).

private const val AUTO_SCROLL_BOTTOM_SLACK_PX = 80f

private fun stopFlings(
    scope: CoroutineScope,
    verticalFlingAnim: Animatable<Float, AnimationVector1D>,
    horizontalFlingAnim: Animatable<Float, AnimationVector1D>
) {
    scope.launch {
        verticalFlingAnim.stop()
        horizontalFlingAnim.stop()
    }
}

/** A finger went down: running flings stop and the code view takes focus. */
internal fun requestPointerFocus(
    hostView: View,
    focusRequester: FocusRequester,
    scope: CoroutineScope,
    verticalFlingAnim: Animatable<Float, AnimationVector1D>,
    horizontalFlingAnim: Animatable<Float, AnimationVector1D>
) {
    stopFlings(scope, verticalFlingAnim, horizontalFlingAnim)
    if (hostView.isAttachedToWindow) {
        runCatching { focusRequester.requestFocus() }
    }
}

/**
 * Whether the view takes a drag that crossed the touch slop: only when it can scroll along the
 * drag's main axis in the drag's direction (dragging down needs room above, and so on).
 */
internal fun shouldClaimDrag(
    verticalOnlyScroll: Boolean,
    maxVerticalOffsetPx: Float,
    verticalOffsetPx: MutableState<Float>,
    maxHorizontalOffsetPx: Float,
    horizontalOffsetPx: MutableState<Float>,
    drag: Offset
): Boolean {
    val vertical = verticalOnlyScroll || abs(drag.y) >= abs(drag.x)
    return if (vertical) {
        canScroll(verticalOffsetPx.value, maxVerticalOffsetPx, drag.y)
    } else {
        canScroll(horizontalOffsetPx.value, maxHorizontalOffsetPx, drag.x)
    }
}

// A finger moving by +delta moves the offset by -delta.
private fun canScroll(offset: Float, max: Float, fingerDelta: Float): Boolean = when {
    max <= 0f -> false
    fingerDelta > 0f -> offset > 0f
    fingerDelta < 0f -> offset < max
    else -> false
}

/** The drag is the view's: the parent may not intercept it, running flings stop. */
internal fun startGestureCapture(
    hostView: View,
    scope: CoroutineScope,
    isHandlingTouch: MutableState<Boolean>,
    verticalFlingAnim: Animatable<Float, AnimationVector1D>,
    horizontalFlingAnim: Animatable<Float, AnimationVector1D>
) {
    hostView.parent?.requestDisallowInterceptTouchEvent(true)
    isHandlingTouch.value = true
    stopFlings(scope, verticalFlingAnim, horizontalFlingAnim)
}

/** Whether a move should go to the parent: the view is at its edge along the move's main axis. */
internal fun shouldYieldDragToParent(
    verticalOnlyScroll: Boolean,
    maxVerticalOffsetPx: Float,
    maxHorizontalOffsetPx: Float,
    verticalOffsetPx: MutableState<Float>,
    horizontalOffsetPx: MutableState<Float>,
    delta: Offset
): Boolean {
    val vertical = verticalOnlyScroll || abs(delta.y) >= abs(delta.x)
    return if (vertical) {
        !canScroll(verticalOffsetPx.value, maxVerticalOffsetPx, delta.y)
    } else {
        !canScroll(horizontalOffsetPx.value, maxHorizontalOffsetPx, delta.x)
    }
}

/**
 * Moves the offsets by a finger move of ([dx], [dy]) within their ranges. A user move near the
 * bottom turns auto-scroll on, elsewhere off. Returns whether anything moved.
 */
internal fun updateOffsets(
    maxVerticalOffsetPx: Float,
    verticalOnlyScroll: Boolean,
    maxHorizontalOffsetPx: Float,
    verticalOffsetPx: MutableState<Float>,
    horizontalOffsetPx: MutableState<Float>,
    isProgrammaticScroll: MutableState<Boolean>,
    autoScrollEnabled: MutableState<Boolean>,
    dx: Float,
    dy: Float
): Boolean {
    val oldVertical = verticalOffsetPx.value
    val oldHorizontal = horizontalOffsetPx.value
    val newVertical = (oldVertical - dy).coerceIn(0f, maxVerticalOffsetPx.coerceAtLeast(0f))
    val newHorizontal =
        if (verticalOnlyScroll) 0f else (oldHorizontal - dx).coerceIn(0f, maxHorizontalOffsetPx.coerceAtLeast(0f))
    if (newVertical == oldVertical && newHorizontal == oldHorizontal) return false
    verticalOffsetPx.value = newVertical
    horizontalOffsetPx.value = newHorizontal
    if (!isProgrammaticScroll.value) {
        autoScrollEnabled.value = newVertical >= maxVerticalOffsetPx - AUTO_SCROLL_BOTTOM_SLACK_PX
    }
    return true
}

/** The drag is over: the parent may intercept again. */
internal fun stopGestureCapture(hostView: View, isHandlingTouch: MutableState<Boolean>) {
    hostView.parent?.requestDisallowInterceptTouchEvent(false)
    isHandlingTouch.value = false
}
