/*
 * Builds a crossfade for AnimatedContent keyed on a Boolean: the old content fades out over 300 ms
 * at once, while the new content fades in over 300 ms after a 150 ms delay.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

/**
 * With these timings, both fades run together between 150 and 300 ms, and the switch finishes at
 * 450 ms.
 */
val FloatingFullscreenModeFadeTransition: AnimatedContentTransitionScope<Boolean>.() -> ContentTransform = {
    // 新内容渐显，旧内容渐隐
    fadeIn(
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 150 // 新内容淡入稍微延迟，与旧内容淡出重叠
        )
    ).togetherWith(
        fadeOut(
            animationSpec = tween(
                durationMillis = 300,
                delayMillis = 0 // 旧内容立即开始淡出
            )
        )
    )
}
