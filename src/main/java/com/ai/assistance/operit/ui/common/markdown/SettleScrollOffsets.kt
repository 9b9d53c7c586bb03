/*
 * Brings both scroll offsets to a settled value. The vertical offset is pinned to its maximum
 * while auto-scroll is enabled, and otherwise clamped into [0, max].
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

/**
 * 对 offset 做一次"稳定化"处理：
 * - 若启用了自动滚动（autoScrollEnabled），则停止垂直 fling 动画并直接把 offset 设为 maxOffset（并在过程中标记 isProgrammaticScroll）；
 * - 否则只负责把 offset clamp 到 [0, maxOffset]。
 * 仅垂直滚动时，水平 offset 固定为 0。
 */
internal suspend fun settleScrollOffsets(
    verticalFlingAnim: Animatable<Float, AnimationVector1D>,
    maxVerticalOffsetPx: Float,
    verticalOnlyScroll: Boolean,
    maxHorizontalOffsetPx: Float,
    autoScrollEnabled: MutableState<Boolean>,
    isProgrammaticScroll: MutableState<Boolean>,
    verticalOffsetPx: MutableState<Float>,
    horizontalOffsetPx: MutableState<Float>
) {
    if (autoScrollEnabled.value) {
        // Raising the flag before the jump makes the fling callback in verticalFlingScroll skip
        // recomputing autoScrollEnabled for this change.
        isProgrammaticScroll.value = true
        // Stopping the fling first keeps a running decay from overwriting the pinned offset on a
        // later frame.
        verticalFlingAnim.stop()
        try {
            verticalOffsetPx.value = maxVerticalOffsetPx
        } finally {
            // Because this runs in finally, the flag drops even if the write throws, so later user
            // scrolls still update auto-scroll.
            isProgrammaticScroll.value = false
        }

        horizontalOffsetPx.value =
            if (verticalOnlyScroll) 0f else horizontalOffsetPx.value.coerceIn(0f, maxHorizontalOffsetPx)
    } else {
        verticalOffsetPx.value = verticalOffsetPx.value.coerceIn(0f, maxVerticalOffsetPx)
        horizontalOffsetPx.value =
            if (verticalOnlyScroll) 0f else horizontalOffsetPx.value.coerceIn(0f, maxHorizontalOffsetPx)
    }
}
