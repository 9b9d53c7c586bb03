package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.runtime.MutableState
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Lets a scroll offset coast from [start] with [velocity] (px/s) under [decay], kept within
 * 0..[max]; each new offset goes to [onUpdate].
 */
internal suspend fun flingOffset(
    decay: DecayAnimationSpec<Float>,
    anim: Animatable<Float, AnimationVector1D>,
    start: Float,
    velocity: Float,
    max: Float,
    onUpdate: (Float) -> Unit
) {
    if (max <= 0f) return
    anim.snapTo(start.coerceIn(0f, max))
    anim.updateBounds(0f, max)
    anim.animateDecay(velocity, decay) { onUpdate(value.coerceIn(0f, max)) }
}

/** Stops a running fling. */
internal fun cancelFling(flingJob: MutableState<Job?>) {
    flingJob.value?.cancel()
    flingJob.value = null
}

/** Starts a fling of [scrollOffsetPx] (within 0..[maxScrollPx]) after a drag is released. */
internal fun startFling(
    maxScrollPx: Float,
    coroutineScope: CoroutineScope,
    scrollOffsetPx: MutableState<Float>,
    flingJob: MutableState<Job?>,
    initialVelocityPxPerSec: Float
) {
    cancelFling(flingJob)
    if (maxScrollPx <= 0f || abs(initialVelocityPxPerSec) < MIN_FLING_VELOCITY_PX_PER_SEC) return
    flingJob.value = coroutineScope.launch {
        flingOffset(
            exponentialDecay(),
            Animatable(scrollOffsetPx.value),
            scrollOffsetPx.value,
            initialVelocityPxPerSec,
            maxScrollPx
        ) { scrollOffsetPx.value = it }
    }
}

private const val MIN_FLING_VELOCITY_PX_PER_SEC = 50f
