/*
 * Clamps both scroll offset states to their ranges in place, without touching any animation or the
 * auto-scroll flag.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.MutableState

/**
 * 强制约束当前 offset 在 [0, max] 内。
 *
 * 注意：此函数不处理动画/自动滚动状态，只保证当前状态不越界；仅垂直滚动时，水平 offset 固定为 0。
 */
internal fun clampScrollOffsets(
    maxVerticalOffsetPx: Float,
    verticalOnlyScroll: Boolean,
    maxHorizontalOffsetPx: Float,
    verticalOffsetPx: MutableState<Float>,
    horizontalOffsetPx: MutableState<Float>
) {
    // coerceIn throws when its upper bound is below 0, so callers must pass maxima of at least 0.
    verticalOffsetPx.value = verticalOffsetPx.value.coerceIn(0f, maxVerticalOffsetPx)
    horizontalOffsetPx.value =
        if (verticalOnlyScroll) 0f else horizontalOffsetPx.value.coerceIn(0f, maxHorizontalOffsetPx)
}
