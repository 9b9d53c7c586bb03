/*
 * Draws a rounded linear progress bar whose shown value follows the clamped `progress` argument by
 * animation. The first value is set without motion. A change smaller than `minProgressDelta` gets
 * one eased tween. A larger change is split by `generateSteps` into eased points, computed on
 * `Dispatchers.Default`, and each point is reached by a short linear tween. The state shared
 * across recompositions lives in the remembered `Animatable` and flags, and a new target restarts
 * the effect.
 */
package com.ai.assistance.operit.ui.features.startup.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.abs

/**
 * 平滑过渡的线性进度指示器
 * 
 * 通过多步渐变动画来实现更平滑的进度变化效果
 */
@Composable
fun SmoothLinearProgressIndicator(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 8.dp,
    trackColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    progressColor: Color = MaterialTheme.colorScheme.primary,
    // 生成的中间步骤数量，默认为8个步骤
    intermediateSteps: Int = 8,
    // 每步动画的持续时间（毫秒）
    stepDuration: Int = 80,
    // 只有当变化超过此阈值时才执行多步动画
    minProgressDelta: Float = 0.05f
) {
    // 动画进度值
    val animatedProgress = remember { Animatable(0f) }
    // 首次渲染标志
    val isFirstRender = remember { mutableStateOf(true) }
    // 记录上一次的目标进度，用于判断是否需要渐变
    val lastTargetProgress = remember { mutableFloatStateOf(0f) }
    
    // 确保进度值在0-1范围内
    val targetProgress by remember(progress) {
        // Clamps the input, so 1.3 becomes 1 and -0.2 becomes 0; the result keys the effect below.
        derivedStateOf { kotlin.math.max(0f, kotlin.math.min(1f, progress)) }
    }
    
    // 使用LaunchedEffect在进度变化时执行动画
    LaunchedEffect(targetProgress) {
        // 第一次渲染直接设置进度，避免不必要的动画
        if (isFirstRender.value) {
            // Jumps straight to the first value, so the bar does not grow from 0 on first display.
            animatedProgress.snapTo(targetProgress)
            lastTargetProgress.floatValue = targetProgress
            isFirstRender.value = false
            return@LaunchedEffect
        }
        
        // Measured from the value currently shown, so a run cancelled by a newer target continues
        // from where it stopped.
        val startProgress = animatedProgress.value
        // The delta can be negative, which is why the threshold test uses its absolute value.
        val progressDelta = targetProgress - startProgress
        
        // 如果变化幅度很小，直接使用普通动画
        if (abs(progressDelta) < minProgressDelta) {
            // With the defaults, going from 0.40 to 0.43 (delta 0.03) gives one 160 ms eased
            // tween.
            animatedProgress.animateTo(
                targetValue = targetProgress,
                animationSpec = tween(durationMillis = stepDuration * 2, easing = FastOutSlowInEasing)
            )
            lastTargetProgress.floatValue = targetProgress
            return@LaunchedEffect
        }
        
        // 计算中间步骤值
        val steps = withContext(Dispatchers.Default) {
            // With `count` points whose last fraction is 1, the final point lands exactly on the
            // target.
            generateSteps(
                start = startProgress,
                end = targetProgress,
                count = intermediateSteps
            )
        }
        
        // 逐步执行动画
        for (step in steps) {
            // Each call suspends until its tween ends, so with the defaults a large jump takes 8 ×
            // 80 = 640 ms in all.
            animatedProgress.animateTo(
                targetValue = step,
                animationSpec = tween(durationMillis = stepDuration, easing = LinearEasing)
            )
        }
        
        // 记录当前目标进度
        lastTargetProgress.floatValue = targetProgress
    }
    
    // The lambda reads the animated value, not the raw `progress`, so the bar shows the tween's
    // current position.
    LinearProgressIndicator(
        progress = { animatedProgress.value },
        modifier = modifier.fillMaxWidth().height(height),
        color = progressColor,
        trackColor = trackColor,
        strokeCap = StrokeCap.Round
    )
}

/**
 * 生成从起点到终点的渐进步骤值
 */
private fun generateSteps(start: Float, end: Float, count: Int): List<Float> {
    // A count of 1, 0 or less gives one step straight to `end`.
    if (count <= 1) return listOf(end)
    
    val result = ArrayList<Float>(count)
    for (i in 1..count) {
        // 使用三次缓动函数生成更自然的过渡
        val fraction = i.toFloat() / count
        val easedFraction = easeInOutCubic(fraction)
        val value = start + (end - start) * easedFraction
        result.add(value)
    }
    return result
}

/**
 * 三次缓动函数，提供更自然的动画效果
 */
private fun easeInOutCubic(t: Float): Float {
    // Both branches give 0.5 at t = 0.5, so the curve is continuous; t = 0.25 gives 0.0625.
    return if (t < 0.5f) {
        4 * t * t * t
    } else {
        // At t = 1 the result is exactly 1.
        1 + 0.5f * ((2 * t - 2) * (2 * t - 2) * (2 * t - 2))
    }
}
