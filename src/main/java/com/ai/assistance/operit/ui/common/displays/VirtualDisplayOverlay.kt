/*
 * Draws an animated rainbow frame over the whole area. An infinite transition produces a progress
 * value that shifts one linear gradient brush. That brush fills a solid band between the canvas
 * edge and an inset rounded rectangle, then paints fading rings just inside that rectangle. Every
 * shape is recomputed from the canvas size on each frame, so only the animation value carries
 * across frames.
 */
package com.ai.assistance.operit.ui.common.displays

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath

/**
 * 虚拟屏幕彩虹状态指示器
 * 在虚拟屏幕内容上叠加彩虹色沿边框流动的效果
 */
@Composable
fun RainbowStatusBorderOverlay() {
    val infiniteTransition =
        rememberInfiniteTransition(label = "vd_status_indicator_rainbow")
    // Progress runs linearly from 0 to 1 over 4000 ms, then reverses back to 0, so the colors
    // sweep back and forth instead of jumping.
    val animatedProgress by
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(4000, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse
                ),
            label = "vd_status_indicator_progress"
        )

    // The first and last stops are the same color, so both ends of the gradient match.
    val rainbowColors =
        listOf(
            Color(0xFFFF5F6D), // 珊瑚红
            Color(0xFFFFC371), // 橙色
            Color(0xFF47CF73), // 绿色
            Color(0xFF00C6FF), // 蓝色
            Color(0xFF845EF7), // 紫色
            Color(0xFFFF5F6D) // 循环回珊瑚红
        )

    Box(modifier = Modifier.fillMaxSize()) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The stroke is 2.5% of the shorter side. For example, a 400x800 canvas gives 10 px,
            // with corner radii of 15 px.
            val strokeWidth = size.minDimension * 0.025f
            val cornerRadius = CornerRadius(strokeWidth * 1.5f, strokeWidth * 1.5f)

            // Progress 0.5 on a 400x800 canvas gives 400, so the gradient runs from (-400, 0) to
            // (0, 800). The vector keeps its length and only slides left.
            val huePosition = animatedProgress * size.maxDimension

            // 线性渐变，随动画进度平移
            val brush =
                Brush.linearGradient(
                    colors = rainbowColors,
                    start = Offset(-huePosition, 0f),
                    end = Offset(size.width - huePosition, size.height)
                )

            // 边框内侧的圆角矩形
            val outerRect = RoundRect(
                left = strokeWidth,
                top = strokeWidth,
                right = size.width - strokeWidth,
                bottom = size.height - strokeWidth,
                cornerRadius = cornerRadius
            )
            
            // 获取完全的背景路径
            val fullPath = Path().apply { addRect(Rect(Offset.Zero, size)) }
            // 计算出镂空的遮罩路径
            val clipMaskPath = Path().apply {
                // Subtracting the rounded rectangle leaves only a strip strokeWidth wide around
                // the edge, with rounded inner corners.
                op(fullPath, Path().apply { addRoundRect(outerRect) }, PathOperation.Difference)
            }

            // 在边框内侧绘制逐层变淡的渐变辉光
            clipPath(Path().apply { addRoundRect(outerRect) }, ClipOp.Intersect) {
                val glowLayerCount = 5
                // With a 10 px stroke each ring is 6 px wide, so the five rings span 30 px inward.
                val glowStepWidth = strokeWidth * 3f / 5f
                
                repeat(glowLayerCount) { index ->
                    val layerRatio = index.toFloat()
                    // Alphas come out as 0.32, 0.24, 0.16, 0.08 and 0. The coerceAtLeast keeps the
                    // divisor at least 1 if the count were 1.
                    val alphaRatio = 1f - layerRatio / (glowLayerCount - 1).coerceAtLeast(1)
                    val alpha = 0.32f * alphaRatio

                    // A stroke is centered on its path, so the half-step offset makes rings abut.
                    // A 6 px step gives insets of 3, 9, 15, 21 and 27.
                    val inset = layerRatio * glowStepWidth + glowStepWidth / 2f
                    val left = outerRect.left + inset
                    val top = outerRect.top + inset
                    val right = outerRect.right - inset
                    val bottom = outerRect.bottom - inset
                    // On tiny canvases the inner rings would invert, so those layers are skipped.
                    if (right <= left || bottom <= top) return@repeat

                    // Radii shrink with the inset to stay concentric: 15 becomes 12, then 6, then
                    // clamps to 0.
                    val glowCornerRadius = CornerRadius(
                        x = (cornerRadius.x - inset).coerceAtLeast(0f),
                        y = (cornerRadius.y - inset).coerceAtLeast(0f)
                    )

                    drawRoundRect(
                        brush = brush,
                        topLeft = Offset(left, top),
                        size = Size(right - left, bottom - top),
                        cornerRadius = glowCornerRadius,
                        alpha = alpha,
                        style = Stroke(width = glowStepWidth)
                    )
                }
            }
            
            // The edge strip uses the same moving brush at 0.7 alpha, so the frame and the glow
            // shift colors together.
            drawPath(
                path = clipMaskPath,
                brush = brush,
                alpha = 0.7f
            )
        }
    }
}
