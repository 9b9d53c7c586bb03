/*
 * Runs a horizontal fling as a decay animation that starts at the current horizontal offset. Each
 * value flingOffset produces is written into the horizontal offset state.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Velocity

/**
 * 处理“纯水平”的快速滑动（fling）惯性滚动。
 */
internal suspend fun horizontalFlingScroll(
    horizontalFlingAnim: Animatable<Float, AnimationVector1D>,
    velocity: Velocity,
    currentHorizontalOffsetPx: State<Float>,
    currentMaxHorizontalOffsetPx: State<Float>,
    horizontalOffsetPx: MutableState<Float>,
    flingDecay: DecayAnimationSpec<Float>
) {
    // The x velocity is negated so that a finger moving left (negative x) gives a positive offset
    // velocity, e.g. -1200 becomes 1200.
    flingOffset(
        flingDecay,
        horizontalFlingAnim,
        currentHorizontalOffsetPx.value,
        -velocity.x,
        currentMaxHorizontalOffsetPx.value
    ) { next ->
        horizontalOffsetPx.value = next
    }
}
