/*
 * Draws the floating chat ball on a Canvas and turns taps and long presses into callbacks; the
 * short overload only renames its arguments for the full one. The press state drives both the
 * shrink animation and the particle system. The ball's colours follow the last message of
 * floatContext.messages, so the ball repaints as the chat changes.
 */
package com.ai.assistance.operit.ui.floating.ui.ball

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.ui.floating.FloatContext

/** Chat ball: a tap calls [onBallClick], a long press [showResultDisplay]. */
@Composable
fun SiriBall(floatContext: FloatContext, onBallClick: () -> Unit, showResultDisplay: () -> Unit) {
    SiriBall(floatContext = floatContext, onClick = onBallClick, onLongClick = showResultDisplay, modifier = Modifier)
}

/**
 * The animated ball: a glowing gradient sphere that shrinks a little while pressed, with the 3-D
 * particle trail of [ParticleSystem] orbiting it (behind and in front of the sphere).
 */
@Composable
fun SiriBall(
    floatContext: FloatContext,
    onClick: () -> Unit,
    onLongClick: () -> Any?,
    modifier: Modifier = Modifier
) {
    var isPressed by remember { mutableStateOf(false) }
    // The pointerInput block is keyed on Unit and is never restarted, so rememberUpdatedState lets
    // it call the newest callbacks rather than those of the first composition.
    val latestClick by rememberUpdatedState(onClick)
    val latestLongClick by rememberUpdatedState(onLongClick)
    val particles = rememberParticleSystem()
    particles.UpdateEffect(isPressed)
    val scale by animateFloatAsState(if (isPressed) 0.9f else 1f, label = "ballScale")
    // The ball glows warmer while a reply of the current chat is streaming in.
    val replying = floatContext.messages.lastOrNull()?.let { it.sender == "ai" && it.content.isEmpty() } == true
    // Example: if the last message is from "ai" with empty content, the warm order red, purple,
    // blue is used; any other last message, or an empty list, gives cyan, blue, purple.
    val colors = if (replying) listOf(Color(0xFFFF375F), Color(0xFFBF5AF2), Color(0xFF0A84FF))
    else listOf(Color(0xFF00D4FF), Color(0xFF0A84FF), Color(0xFFBF5AF2))

    Canvas(
        modifier = modifier
            .size(64.dp)
            .testTag("floating_ball")
            .pointerInput(Unit) {
                // onPress holds isPressed true until the finger lifts or the gesture is cancelled,
                // because tryAwaitRelease returns in both cases; onTap and onLongPress fire in
                // addition to it.
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        tryAwaitRelease()
                        isPressed = false
                    },
                    onTap = { latestClick() },
                    onLongPress = { latestLongClick() }
                )
            }
    ) {
        val center = Offset(size.width / 2f, size.height / 2f)
        // The radius is a third of the smaller side times the press scale. On the 64 dp canvas
        // that is about 21.3 dp, shrinking to about 19.2 dp while pressed.
        val radius = size.minDimension / 3f * scale
        // The draw order gives the depth: back particles first so the sphere covers them, and
        // front particles last so they pass over it.
        with(particles) { drawBackParticles(center, radius) }
        drawCircle(
            brush = Brush.radialGradient(colors.map { it.copy(alpha = 0.35f) } + Color.Transparent, center, radius * 1.5f),
            radius = radius * 1.5f,
            center = center
        )
        drawCircle(brush = Brush.linearGradient(colors, center - Offset(radius, radius), center + Offset(radius, radius)), radius = radius, center = center)
        drawCircle(color = Color.White.copy(alpha = 0.35f), radius = radius * 0.45f, center = center - Offset(radius * 0.3f, radius * 0.3f))
        with(particles) { drawFrontParticles(center, radius) }
    }
}
