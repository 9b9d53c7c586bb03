/*
 * Runs a vertical fling as a decay animation from the current offset and writes each step into the
 * vertical offset state. For flings that are not programmatic, it also decides again whether
 * auto-scroll is on, based on how close each step lands to the bottom.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Velocity

/**
 * 处理“纯垂直”的快速滑动（fling）惯性滚动。
 *
 * 非程序滚动时，根据新的 offset 是否接近底部（80px 内）更新自动滚动状态。
 */
internal suspend fun verticalFlingScroll(
    verticalFlingAnim: Animatable<Float, AnimationVector1D>,
    velocity: Velocity,
    currentVerticalOffsetPx: State<Float>,
    currentMaxVerticalOffsetPx: State<Float>,
    verticalOffsetPx: MutableState<Float>,
    isProgrammaticScroll: MutableState<Boolean>,
    autoScrollEnabled: MutableState<Boolean>,
    flingDecay: DecayAnimationSpec<Float>
) {
    // The y velocity is negated for the same reason as x in the horizontal fling.
    flingOffset(
        flingDecay,
        verticalFlingAnim,
        currentVerticalOffsetPx.value,
        -velocity.y,
        currentMaxVerticalOffsetPx.value
    ) { next ->
        verticalOffsetPx.value = next

        if (!isProgrammaticScroll.value) {
            val max = currentMaxVerticalOffsetPx.value
            // Within 80px of the bottom counts as the bottom. With max 1000, a next value of 930
            // enables auto-scroll and 910 disables it, and max is read again on every step.
            autoScrollEnabled.value = next >= max - 80f
        }
    }
}
