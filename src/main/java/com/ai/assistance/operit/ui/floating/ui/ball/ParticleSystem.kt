/*
 * Simulates a few particles that circle a center on tilted orbits and draws their fading trails as
 * soft, whitened circles. The constructor gives each particle its colors, tilt, speed and radius.
 * UpdateEffect ties a fade animation to the pressed state and runs a per-frame loop that advances
 * each angle, rotates the orbit point into 3D and pushes it onto that particle's trail. The draw
 * functions project trail points around the given center, scaled by baseRadius. The particle
 * trails and the visibility animatable are shared by both paths: visibility gates the updates and
 * multiplies every drawn alpha.
 */
package com.ai.assistance.operit.ui.floating.ui.ball

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

/**
 *
 * 3D轨道粒子尾迹效果。
 * 粒子沿着特定角度的倾斜轨道运动，并且每个粒子在3D空间中形成独特的轨道轨迹。
 */

// 3D粒子类
private class Particle(
    var angle: Float,          // 轨道上的当前角度 (0-360)
    val speed: Float,          // 每帧的角度增量
    val orbitRadius: Float,    // 粒子轨道的半径
    val orbitTiltX: Float,     // X 轴上的倾斜角度（弧度）
    val orbitTiltY: Float,     // Y 轴上的倾斜角度（弧度）
    val color: Color,          // 基础粒子颜色
    val accentColor: Color,    // 强调色
    var maxTrailLength: Float = 20f // 轨迹最大长度
) {
    /**
     * Index 0 holds the newest point, so a point's index is its age in frames, which the drawing
     * code uses to shrink and fade older points.
     */
    val trail: ArrayDeque<Vector3> = ArrayDeque() // 轨迹点，最新位置在前
    /**
     * Radius in pixels before the perspective and trail-age factors are applied.
     */
    val baseSize = 6f // 基础大小
}

/**
 * 3D粒子系统，创建彩虹霓虹灯效果
 */
class ParticleSystem(particleCount: Int) {
    // 粒子列表
    private val particles = mutableStateListOf<Particle>()
    
    // 粒子系统状态
    var isActive by mutableStateOf(false)
    
    // 粒子可见度动画
    val visibility = Animatable(0f)
    
    /**
     * Runs once per instance, so the random choices below stay fixed for the life of the system.
     */
    init {
        // 创建彩虹色调色板
        val colors = listOf(
            Color(0xFF0A84FF),  // 蓝色
            Color(0xFFBF5AF2),  // 紫色
            Color(0xFFFF375F),  // 粉红色
            Color(0xFF00D4FF),  // 青色
            Color(0xFF30D158),  // 绿色
            Color(0xFFFF9F0A)   // 橙色
        )
        
        // 创建粒子，每个都有自己的运动参数
        for (i in 0 until particleCount) {
            // 随机选择主色和一个不同的强调色
            val particleColor = colors.random()
            // The six palette entries are distinct, so removing the main color always leaves five
            // candidates and the accent always differs from it.
            val accentColor = colors.filter { it != particleColor }.random()
            
            // 确保不同方向的轨道
            val tiltX = if (i == 0) 60f else 150f
            // Only the first particle gets the 60°/30° tilt. Every later particle shares the
            // 150°/120° tilt and differs only by its random start, speed and radius.
            val tiltY = if (i == 0) 30f else 120f
            // Each particle starts at a random point on its orbit so that particles do not start
            // bunched together.
            val startAngle = Random.nextFloat() * 360f
            // The magnitude is 1.2 to 2.4 degrees per frame, and a coin flip picks clockwise or
            // counter-clockwise.
            val speed = (1.2f + Random.nextFloat() * 1.2f) * (if (Random.nextBoolean()) 1 else -1)
            // The radius is in units of baseRadius, so 1.4 to 1.5 places the orbit just outside
            // the drawn ball.
            val orbitRadius = 1.4f + Random.nextFloat() * 0.1f
            
            // 创建粒子
            particles.add(
                Particle(
                    angle = startAngle,
                    speed = speed,
                    orbitRadius = orbitRadius,
                    orbitTiltX = tiltX * (PI / 180f).toFloat(),
                    orbitTiltY = tiltY * (PI / 180f).toFloat(),
                    color = particleColor,
                    accentColor = accentColor,
                    maxTrailLength = 20f
                )
            )
        }
    }
    
    // 更新粒子系统
    @Composable
    fun UpdateEffect(isPressed: Boolean) {
        // 当按下状态变化时激活/停用系统
        LaunchedEffect(isPressed) {
            // A change of isPressed cancels the previous effect, so a release in mid fade-in fades
            // out from the current value rather than from 1.
            if (isPressed) {
                // Set before the fade starts, so the system reads as active during the whole
                // fade-in.
                isActive = true
                // 淡入
                visibility.animateTo(
                    targetValue = 1f,
                    animationSpec = tween(400, easing = LinearEasing)
                )
            } else {
                // 淡出
                visibility.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(300, easing = LinearEasing)
                )
                // Only reached after the fade-out finishes. If the ball is pressed again first,
                // this coroutine is cancelled and the flag and trails are left as they are.
                isActive = false
                
                // 当系统不活动时清除轨迹
                particles.forEach { it.trail.clear() }
            }
        }
        
        // 粒子动画循环
        LaunchedEffect(Unit) {
            // Keyed on Unit, so one loop lives for as long as this composable stays in the
            // composition.
            while (true) {
                withFrameNanos { frameTime ->
                    if (visibility.value > 0.0f) {
                        // Skipped while fully faded out, so angles and trails stay frozen until
                        // the next press.
                        updateParticles()
                    }
                }
            }
        }
    }
    
    // 更新所有粒子位置和轨迹
    private fun updateParticles() {
        // Advances by speed per frame. Kotlin's % keeps the sign, so a negative speed gives angles
        // down to -360, which sin and cos accept.
        particles.forEach { particle ->
            // 更新轨道角度
            particle.angle = (particle.angle + particle.speed) % 360f
            
            // 计算2D单位圆上的位置
            val angleRad = particle.angle * (PI / 180f).toFloat()
            val x2d = cos(angleRad) * particle.orbitRadius
            val y2d = sin(angleRad) * particle.orbitRadius
            // The orbit starts flat in the XY plane, which simplifies both rotations below.
            val z2d = 0f // 2D平面上的z始终为0
            
            // 应用倾斜（简化的3D旋转）
            // 先围绕 X 轴旋转
            val rotatedY = z2d * cos(particle.orbitTiltX) - y2d * sin(particle.orbitTiltX)
            // With z2d at 0 and tiltX at 60°, a point with y2d = 1 becomes y ≈ -0.866 and z = 0.5.
            val rotatedZ = z2d * sin(particle.orbitTiltX) + y2d * cos(particle.orbitTiltX)
            
            // 再围绕 Y 轴旋转
            val finalX = x2d * cos(particle.orbitTiltY) + rotatedZ * sin(particle.orbitTiltY)
            // The Y-axis rotation leaves y unchanged.
            val finalY = rotatedY
            val finalZ = -x2d * sin(particle.orbitTiltY) + rotatedZ * cos(
                particle.orbitTiltY
            )
            
            // 将新位置添加到轨迹的开头
            val newPosition = Vector3(finalX, finalY, finalZ)
            // Trail points keep the orbit's units and are scaled to pixels only when drawn.
            particle.trail.addFirst(newPosition)
            
            // 如果轨迹变得过长，移除最后一个位置
            if (particle.trail.size > particle.maxTrailLength) {
                // A trail can only grow by one point per frame, so removing one point caps it at
                // 20.
                particle.trail.removeLast()
            }
        }
    }
    
    // 绘制后层粒子
    fun DrawScope.drawBackParticles(
        center: Offset,
        baseRadius: Float
    ) {
        // Below this alpha, every point would be nearly invisible anyway.
        if (visibility.value <= 0.01f) return
        
        drawParticleTrails(center, baseRadius, isBack = true)
    }
    
    // 绘制前层粒子（z <= 0 的轨迹点）
    fun DrawScope.drawFrontParticles(
        center: Offset,
        baseRadius: Float
    ) {
        if (visibility.value <= 0.01f) return
        
        // Draws points with z ≤ 0, which are treated as in front of the ball.
        drawParticleTrails(center, baseRadius, isBack = false)
    }
    
    // 统一的粒子轨迹绘制方法
    private fun DrawScope.drawParticleTrails(
        center: Offset,
        baseRadius: Float,
        isBack: Boolean
    ) {
        // Reads the animated value once so that every point in this frame uses the same fade.
        val visibility = this@ParticleSystem.visibility.value
        
        // 遍历所有粒子
        particles.forEach { particle ->
            // 从轨迹的末尾向上绘制，这样新的位置会出现在顶部
            for (i in particle.trail.indices.reversed()) {
                // Walking the indices from oldest to newest draws the newest points last, on top.
                val position = particle.trail[i]
                
                // 只处理 z <= 0 的轨迹点
                if (position.z > 0) continue
                
                // 接近 z = 0 平面时逐渐淡出
                val zFade = if (position.z > -0.3f) (position.z / -0.3f).coerceIn(0f, 1f) else 1f
                
                // 后层不绘制任何轨迹点
                if (isBack) continue
                
                // 根据z计算透视缩放
                val focalLength = 1000f
                // With z = -1 and baseRadius 100, depth is 900 and the scale is about 1.11, so
                // nearer points are drawn larger.
                val depth = position.z * baseRadius + focalLength
                val scale = if (depth > 0) {
                    focalLength / depth
                } else {
                    // Falls back to no scaling if a very large baseRadius pushes depth to zero or
                    // below.
                    1f
                }
                
                // 将3D位置投影到2D屏幕空间，使用修改后的比例
                val screenX = center.x + position.x * baseRadius * scale
                // At i = 19 of 20, progress is 0.95, so the size drops to about 0.145 of full and
                // alphaFactor drops close to 0. Accent-colored points appear at indices 0, 5, 10
                // and 15. After whitening, each channel lands in 0.85–1, and the halo alpha is
                // capped at 0.08.
                val screenY = center.y + position.y * baseRadius * scale
                
                // 基于轨迹位置计算大小
                val progress = i.toFloat() / particle.maxTrailLength
                // 结合透视缩放，越靠近轨迹末尾越小
                val sizeFactor = scale * (1f - progress * 0.9f)
                
                // 非线性透明度衰减，越靠近轨迹末尾越透明
                val alphaFactor = (1f - progress.pow(0.9f)) 
                
                // 结合所有因素：颜色透明度、全局可见度、尾部褪色和深度淡出
                val combinedAlpha = particle.color.alpha * visibility * alphaFactor * zFade
                
                // 透明度过低时跳过绘制
                if (combinedAlpha <= 0.01f) continue
                
                // 降低透明度，形成柔和的光晕
                val diffuseAlpha = (combinedAlpha * 0.08f).coerceIn(0f, 1f)
                
                // 每隔5个轨迹点使用强调色
                val baseColor = if (i % 5 == 0) particle.accentColor else particle.color
                
                // 将颜色向白色提亮
                val brighterizedColor = Color(
                    red = baseColor.red * 0.15f + 0.85f,
                    green = baseColor.green * 0.15f + 0.85f,
                    blue = baseColor.blue * 0.15f + 0.85f,
                    alpha = diffuseAlpha
                )
                
                // 当前轨迹点的半径
                val currentSize = particle.baseSize * sizeFactor
                
                // 绘制填充圆
                drawCircle(
                    color = brighterizedColor,
                    radius = currentSize,
                    center = Offset(screenX, screenY)
                )
            }
        }
    }
}
