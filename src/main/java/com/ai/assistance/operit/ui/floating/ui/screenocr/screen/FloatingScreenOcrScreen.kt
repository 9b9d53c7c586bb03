/*
 * Shows a full-screen overlay that captures a screenshot, draws it letterboxed, and lets the user
 * drag out a rectangle over it, then adjust it with corner, edge or move handles. Once the capture
 * has decoded and the overlay has a measured size, an entry animation runs. It fades a mask from
 * black to blue and sweeps a hue-cycling ripple across a grid of scan lines. The pointer handler,
 * the Canvas and the confirm buttons all read and write the same state: the drag trail,
 * selectionRect, showConfirmButtons and isProcessing. On confirm, computeCropBounds maps the
 * on-screen rectangle back to bitmap pixels, and the crop is handed to sendOcrRequest with
 * normalized coordinates.
 */
package com.ai.assistance.operit.ui.floating.ui.screenocr.screen

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.ui.floating.FloatContext
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun FloatingScreenOcrScreen(floatContext: FloatContext) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Used as the hit radius for the selection handles in hitTestHandle, which is much larger than
    // the 7dp circles drawn for them.
    val touchSlopPx = with(density) { 18.dp.toPx() }
    // Smallest allowed side of a selection. clampSelectionRect enforces it, and after a fresh drag
    // the confirm buttons appear only if both sides reach it.
    val minSelectionSizePx = with(density) { 32.dp.toPx() }

    // Stays IntSize.Zero until the first layout pass. The entry animation, the gesture handler and
    // every crop computation do nothing until it is positive.
    var overlaySizePx by remember { mutableStateOf(IntSize.Zero) }
    var screenshotBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var screenshotError by remember { mutableStateOf<String?>(null) }

    // Points of the freehand drag in NONE mode. The first point anchors the rectangle, and at
    // least two points are needed before a rect or a trail exists.
    val dragPointsState = remember { mutableStateListOf<Offset>() }
    var selectionRect by remember { mutableStateOf<Rect?>(null) }
    var showConfirmButtons by remember { mutableStateOf(false) }
    // Kept as a state holder, not just a delegated var, so that the holder itself can be passed to
    // sendOcrRequest.
    val isProcessingState = remember { mutableStateOf(false) }
    var isProcessing by isProcessingState
    // Recorded at pointer down. Handle drags rebuild the rect from dragStartRect plus the total
    // offset from dragStartPoint, rather than adding up per-event deltas.
    var dragHandle by remember { mutableStateOf(SelectionDragHandle.NONE) }
    var dragStartRect by remember { mutableStateOf<Rect?>(null) }
    var dragStartPoint by remember { mutableStateOf(Offset.Zero) }
    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // Runs from 0 to 1. It drives both the mask colour blend and the ripple's wavefront radius.
    val entryProgress = remember { Animatable(0f) }
    var showEntryRipple by remember { mutableStateOf(false) }

    /**
     * 入场动画：RGB循环流转的彩色光芒。
     */
    val colorCycle = rememberInfiniteTransition(label = "screen_ocr_fx")
    // Loops the hue from 0 to 360 every 5.2 seconds. It is read only when the ripple colour is
    // built.
    val dreamHue by colorCycle.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(5200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "hueShift"
    )
    val dreamGlow by colorCycle.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(820, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glowPulse"
    )

    // Runs once per composition entry. The capture and the decode run on the IO dispatcher, and
    // each of the three failure points stores a message in screenshotError and stops.
    LaunchedEffect(Unit) {
        screenshotError = null
        screenshotBitmap = null

        val toolHandler = AIToolHandler.getInstance(context)
        val captureResult = withContext(Dispatchers.IO) {
            captureScreenshotResult(toolHandler)
        }
        if (!captureResult.success) {
            screenshotError = captureResult.error ?: context.getString(R.string.screen_ocr_capture_failed)
            return@LaunchedEffect
        }

        // The tool's result is treated as a file path after trimming. A blank result counts as a
        // capture failure.
        val path = captureResult.result.toString().trim()
        if (path.isBlank()) {
            screenshotError = context.getString(R.string.screen_ocr_capture_failed)
            return@LaunchedEffect
        }

        val bitmap = withContext(Dispatchers.IO) { decodeBitmapFromPath(path) }
        if (bitmap == null) {
            screenshotError = context.getString(R.string.screen_ocr_load_failed)
            return@LaunchedEffect
        }

        screenshotBitmap = bitmap
    }

    // Keyed on both the bitmap and the overlay size, so it waits until both exist. If the size
    // changes, snapTo(0f) restarts the animation from the beginning.
    LaunchedEffect(screenshotBitmap, overlaySizePx) {
        screenshotBitmap ?: return@LaunchedEffect
        if (overlaySizePx.width <= 0 || overlaySizePx.height <= 0) return@LaunchedEffect

        showEntryRipple = true
        entryProgress.snapTo(0f)
        // Suspends for 900 ms. If a key change cancels this run, the flag is not cleared here, but
        // the restarted run sets it again.
        entryProgress.animateTo(1f, animationSpec = tween(900, easing = FastOutSlowInEasing))
        showEntryRipple = false
    }

    // Recomputed whenever the selection changes while the buttons are visible. A key change
    // cancels the running crop, and withContext then skips the assignment, so only the latest crop
    // lands. Hiding the buttons clears the preview.
    LaunchedEffect(showConfirmButtons, selectionRect, screenshotBitmap, overlaySizePx) {
        if (!showConfirmButtons) {
            previewBitmap = null
            return@LaunchedEffect
        }
        val bitmap = screenshotBitmap ?: return@LaunchedEffect
        val rect = selectionRect ?: return@LaunchedEffect
        val bounds = computeCropBounds(bitmap, rect, overlaySizePx) ?: return@LaunchedEffect
        previewBitmap = withContext(Dispatchers.Default) {
            cropAndScaleBitmap(bitmap, bounds)
        }
    }

    // Hiding the buttons also makes the preview effect above drop previewBitmap.
    fun clearSelection() {
        dragPointsState.clear()
        selectionRect = null
        showConfirmButtons = false
    }

    // The isProcessing guard makes repeated taps do nothing while a request is running. A null
    // crop bounds, for example a selection lying entirely in the letterbox, aborts quietly.
    fun confirmSelection(rect: Rect) {
        if (isProcessing) return
        val bitmap = screenshotBitmap ?: return
        val bounds = computeCropBounds(bitmap, rect, overlaySizePx) ?: return

        val xMaxPixel = bounds.left + bounds.width
        val yMaxPixel = bounds.top + bounds.height
        // coerceAtLeast(1f) keeps the divisions below finite even for an empty bitmap.
        val widthPx = bitmap.width.toFloat().coerceAtLeast(1f)
        val heightPx = bitmap.height.toFloat().coerceAtLeast(1f)

        // Worked example: a 1080x2400 bitmap with bounds at left 108, top 240, width 540 and
        // height 480 gives rect_norm=0.1,0.1,0.6,0.3.
        val xMinNorm = bounds.left / widthPx
        val yMinNorm = bounds.top / heightPx
        val xMaxNorm = xMaxPixel / widthPx
        val yMaxNorm = yMaxPixel / heightPx

        // The localized position text is formatted with a fixed label. The pixel size and
        // normalized rectangle are then appended as plain key=value text.
        val rawUserMsg = context.getString(R.string.screen_ocr_position, "screen_selection")
        val coordInfo = "; image_px=${bitmap.width}x${bitmap.height}; rect_norm=${formatCoord(xMinNorm)},${formatCoord(yMinNorm)},${formatCoord(xMaxNorm)},${formatCoord(yMaxNorm)}"
        val userMsg = rawUserMsg + coordInfo

        // Set before launching. The pointerInput keyed on isProcessing restarts and returns at
        // once, which disables gestures, and the confirm button shows a spinner.
        isProcessing = true
        // Launched in floatContext.coroutineScope rather than a composition-bound scope.
        floatContext.coroutineScope.launch {
            sendOcrRequest(
                context = context,
                floatContext = floatContext,
                bitmap = bitmap,
                bounds = bounds,
                userMsg = userMsg,
                isProcessing = isProcessingState
            )
        }
    }

    // onSizeChanged reports pixels, the same units as the pointer positions and as selectionRect.
    Box(modifier = Modifier.fillMaxSize().onSizeChanged { overlaySizePx = it }) {
        // ContentScale.Fit letterboxes the screenshot. computeCropBounds repeats this same Fit
        // scale and centering to map UI coordinates back to bitmap pixels.
        screenshotBitmap?.let { bitmap ->
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }

        // The alpha below 1 forces an offscreen layer. Without it, BlendMode.Clear would erase the
        // screenshot beneath instead of only the mask.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = 0.99f }
                .pointerInput(isProcessing, showConfirmButtons, overlaySizePx) {
                    if (isProcessing) return@pointerInput

                    awaitEachGesture {
                        if (overlaySizePx.width <= 0 || overlaySizePx.height <= 0) return@awaitEachGesture

                        // Loops until a pressed pointer arrives, skipping events with no pressed
                        // change. A lost pointer id drops back here to wait for a new press.
                        chosenDown@ while (true) {
                            val down = awaitPointerEvent().changes.firstOrNull { it.pressed } ?: continue
                            down.consume()

                            val startPos = down.position
                            val existingRect = selectionRect
                            // With an active selection, the press picks a handle. A press outside
                            // every handle and outside the rect breaks out at once and leaves the
                            // selection untouched.
                            if (showConfirmButtons && existingRect != null) {
                                val handle = hitTestHandle(startPos, existingRect, touchSlopPx)
                                dragHandle = handle
                                dragStartRect = existingRect
                                dragStartPoint = startPos

                                if (handle == SelectionDragHandle.NONE) break@chosenDown
                            } else {
                                // A fresh selection clears the old trail. The applyDrag(startPos)
                                // call below then sets selectionRect to null, because the trail
                                // holds only one point.
                                dragHandle = SelectionDragHandle.NONE
                                dragStartRect = null
                                dragStartPoint = startPos
                                dragPointsState.clear()
                            }

                            // Example in NONE mode: start (100,200) and current position (50,400)
                            // give Rect(50,200,100,400). With a 96px minimum, the clamp widens it
                            // to right=146.
                            fun applyDrag(pos: Offset) {
                                val start = dragPointsState.firstOrNull() ?: pos
                                when (dragHandle) {
                                    SelectionDragHandle.NONE -> {
                                        dragPointsState.add(pos)
                                        val rect = if (dragPointsState.size < 2) {
                                            null
                                        } else {
                                            val left = minOf(start.x, pos.x)
                                            val top = minOf(start.y, pos.y)
                                            val right = maxOf(start.x, pos.x)
                                            val bottom = maxOf(start.y, pos.y)
                                            Rect(left, top, right, bottom)
                                        }
                                        selectionRect = rect?.let { clampSelectionRect(it, overlaySizePx, minSelectionSizePx) }
                                    }
                                    else -> {
                                        // The total delta is measured from the press point, so the
                                        // first call, made with startPos, leaves the rect
                                        // unchanged.
                                        val start0 = dragStartRect ?: return
                                        val delta = pos - dragStartPoint
                                        val next = applyHandleDelta(start0, delta, dragHandle)
                                        selectionRect = clampSelectionRect(next, overlaySizePx, minSelectionSizePx)
                                    }
                                }
                            }

                            applyDrag(startPos)

                            while (true) {
                                val ev = awaitPointerEvent()
                                // Only the pointer that started the gesture is followed. Its
                                // release ends the whole gesture through break@chosenDown.
                                val change = ev.changes.firstOrNull { it.id == down.id } ?: break
                                if (change.pressed) {
                                    change.consume()
                                    applyDrag(change.position)
                                    continue
                                }

                                change.consume()
                                break@chosenDown
                            }
                        }

                        // A single tap leaves selectionRect null, so no buttons appear. Because
                        // the clamp enforces the minimum, any two-point drag normally qualifies.
                        when (dragHandle) {
                            SelectionDragHandle.NONE -> {
                                val rect = selectionRect
                                showConfirmButtons = rect != null && rect.width >= minSelectionSizePx && rect.height >= minSelectionSizePx
                            }
                            else -> {
                                showConfirmButtons = selectionRect != null
                            }
                        }

                        // Cleared so that the next gesture starts from a neutral handle state.
                        dragHandle = SelectionDragHandle.NONE
                        dragStartRect = null
                        dragStartPoint = Offset.Zero
                    }
                }
        ) {
            // At progress 0.5, the mask alpha is 0.75 + (0.35 - 0.75) * 0.5 = 0.55.
            val progress = entryProgress.value
            val desired = if (progress < 1f) {
                // 逐分量线性插值，从黑色遮罩过渡到蓝色遮罩
                val from = Color.Black.copy(alpha = 0.75f)
                val to = Color(0xFF2196F3).copy(alpha = 0.35f)
                Color(
                    red = from.red + (to.red - from.red) * progress,
                    green = from.green + (to.green - from.green) * progress,
                    blue = from.blue + (to.blue - from.blue) * progress,
                    alpha = from.alpha + (to.alpha - from.alpha) * progress
                )
            } else {
                Color(0xFF2196F3).copy(alpha = 0.35f)
            }

            drawRect(color = desired)

            // Clears the mask inside the rect so the screenshot shows through unmasked, then draws
            // a 2dp outline and 10dp corner brackets on top.
            selectionRect?.let { rect ->
                drawRect(
                    color = Color.Transparent,
                    topLeft = rect.topLeft,
                    size = rect.size,
                    blendMode = BlendMode.Clear
                )

                drawRect(
                    color = Color.White.copy(alpha = 0.8f),
                    topLeft = rect.topLeft,
                    size = rect.size,
                    style = Stroke(width = 2.dp.toPx())
                )
                val cornerLen = 10.dp.toPx()
                val cornerStroke = 4.dp.toPx()
                val cornerColor = Color.White
                drawLine(cornerColor, rect.topLeft, rect.topLeft + Offset(cornerLen, 0f), strokeWidth = cornerStroke)
                drawLine(cornerColor, rect.topLeft, rect.topLeft + Offset(0f, cornerLen), strokeWidth = cornerStroke)
                drawLine(cornerColor, rect.topRight, rect.topRight - Offset(cornerLen, 0f), strokeWidth = cornerStroke)
                drawLine(cornerColor, rect.topRight, rect.topRight + Offset(0f, cornerLen), strokeWidth = cornerStroke)
                drawLine(cornerColor, rect.bottomLeft, rect.bottomLeft + Offset(cornerLen, 0f), strokeWidth = cornerStroke)
                drawLine(cornerColor, rect.bottomLeft - Offset(0f, cornerLen), rect.bottomLeft, strokeWidth = cornerStroke)
                drawLine(cornerColor, rect.bottomRight, rect.bottomRight - Offset(cornerLen, 0f), strokeWidth = cornerStroke)
                drawLine(cornerColor, rect.bottomRight - Offset(0f, cornerLen), rect.bottomRight, strokeWidth = cornerStroke)

                // The eight circles sit at the same corners and edge midpoints that hitTestHandle
                // tests.
                if (showConfirmButtons) {
                    val handleRadius = 7.dp.toPx()
                    val handleColor = Color.White.copy(alpha = 0.95f)
                    val center = rect.center
                    drawCircle(handleColor, radius = handleRadius, center = rect.topLeft)
                    drawCircle(handleColor, radius = handleRadius, center = rect.topRight)
                    drawCircle(handleColor, radius = handleRadius, center = rect.bottomLeft)
                    drawCircle(handleColor, radius = handleRadius, center = rect.bottomRight)
                    drawCircle(handleColor, radius = handleRadius, center = Offset(center.x, rect.top))
                    drawCircle(handleColor, radius = handleRadius, center = Offset(center.x, rect.bottom))
                    drawCircle(handleColor, radius = handleRadius, center = Offset(rect.left, center.y))
                    drawCircle(handleColor, radius = handleRadius, center = Offset(rect.right, center.y))
                }
            }

            // The trail is drawn only while no confirmable selection exists. After a too-small
            // drag it stays visible until the next press clears it.
            if (!showConfirmButtons && dragPointsState.size >= 2) {
                val path = Path()
                path.moveTo(dragPointsState.first().x, dragPointsState.first().y)
                for (i in 1 until dragPointsState.size) {
                    path.lineTo(dragPointsState[i].x, dragPointsState[i].y)
                }

                // 彩色光带效果：多层Screen混合模式叠加形成彩色流光
                val glowColor = Color(0xFF00E5FF) // 青色
                
                // 1. 宽幅彩色外发光
                drawPath(
                    path = path,
                    color = glowColor.copy(alpha = 0.4f),
                    style = Stroke(
                        width = 12.dp.toPx(),
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round
                    ),
                    blendMode = BlendMode.Screen
                )
                
                // 2. 中等宽度的彩色发光
                drawPath(
                    path = path,
                    color = glowColor.copy(alpha = 0.8f),
                    style = Stroke(
                        width = 6.dp.toPx(),
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round
                    ),
                    blendMode = BlendMode.Screen
                )

                // 3. 核心白色细线，增加锐度
                drawPath(
                    path = path,
                    color = Color.White,
                    style = Stroke(
                        width = 3.dp.toPx(),
                        cap = StrokeCap.Round,
                        join = StrokeJoin.Round
                    )
                )
            }

            if (showEntryRipple) {
                // 全方位波纹碰撞：现实色彩作为背景，彩色波纹在碰撞后叠加
                val w = size.width
                val h = size.height
                // Since the ripple starts at the centre and maxRadius is the full diagonal, the
                // wavefront reaches the corners at progress 0.5.
                val maxRadius = hypot(w.toDouble(), h.toDouble()).toFloat()
                val center = Offset(w / 2f, h / 2f)
                val collisionRadius = (maxRadius * progress).coerceAtLeast(1f)
                val parting = 40.dp.toPx()
                val crestInfluence = 180f // 波峰影响范围
                // The push strength falls from 60px at progress 0 to 30px at progress 1.
                val rippleIntensity = (1f - progress * 0.5f) * 60f // 波纹强度随扩散逐渐减弱
                
                // 彩色碰撞波纹：在波动覆盖前只透出背景，碰撞后绽放彩色
                val ripplePathColor = Color.hsv(dreamHue, 0.6f, 1.0f)
                val blendedRippleStartRadius = collisionRadius + rippleIntensity
                // Example: blendedRippleStartRadius 600 gives fadeStart (600-180)/600 = 0.7 and
                // fadeMiddle 0.91. Over the 620px gradient, lines stay transparent up to about
                // 434px, reach full colour at about 564px, and fade to 0.2 alpha at 620px.
                val fadeStart = ((blendedRippleStartRadius - crestInfluence) / blendedRippleStartRadius).coerceIn(0f, 1f)
                val fadeMiddle = fadeStart * 0.3f + 0.7f
                
                val sweepGradient = Brush.radialGradient(
                    0f to Color.Transparent,
                    fadeStart to Color.Transparent,
                    fadeMiddle to ripplePathColor.copy(alpha = 1f),
                    1f to ripplePathColor.copy(alpha = 0.2f),
                    center = center,
                    radius = blendedRippleStartRadius + 20f
                )
                // One Path object is reset and reused for every scan line.
                val scanlinePath = Path()

                // Half the leftover height is added to centre the grid. With h=2340 and a 120px
                // gap, the remainder is 60 and the lines run from y=30 to 2310.
                val horizontalStart = h % parting
                val horizontalIndex = (h / parting).toInt()
                for (index in 0..horizontalIndex) {
                    val y = index * parting + horizontalStart / 2f
                    scanlinePath.reset()

                    // A point within 180px of the wavefront moves radially outward by
                    // rippleIntensity * (1 - (d/180)^2) pixels. A point exactly on the front at
                    // progress 0 moves 60px. Points farther away stay on the straight line.
                    fun offsetPoint(x: Float): Offset {
                        val deltaX = x - center.x
                        val deltaY = y - center.y
                        val distance = hypot(deltaX.toDouble(), deltaY.toDouble()).toFloat()
                        val delta = distance - collisionRadius
                        if (abs(delta) < crestInfluence) {
                            val normalized = delta / crestInfluence
                            val envelope = (1f - normalized * normalized).coerceAtLeast(0f)
                            val scale = 1f + (rippleIntensity * envelope) / distance
                            return Offset(center.x + deltaX * scale, center.y + deltaY * scale)
                        }
                        return Offset(x, y)
                    }

                    val startPoint = offsetPoint(0f)
                    scanlinePath.moveTo(startPoint.x, startPoint.y)
                    // Samples every 15px, plus the exact endpoints at 0 and w, so the bent line
                    // spans the full width.
                    var x = 15f
                    while (x < w) {
                        val point = offsetPoint(x)
                        scanlinePath.lineTo(point.x, point.y)
                        x += 15f
                    }
                    val endPoint = offsetPoint(w)
                    scanlinePath.lineTo(endPoint.x, endPoint.y)
                    // Additive blending brightens the mask where lines cross.
                    drawPath(
                        path = scanlinePath,
                        brush = sweepGradient,
                        style = Stroke(width = 2.5f, cap = StrokeCap.Round),
                        blendMode = BlendMode.Plus
                    )
                }

                // The same construction transposed: vertical lines spaced across the width and
                // sampled down the height.
                val verticalStart = w % parting
                val verticalIndex = (w / parting).toInt()
                for (index in 0..verticalIndex) {
                    val x = index * parting + verticalStart / 2f
                    scanlinePath.reset()

                    fun offsetPoint(y: Float): Offset {
                        val deltaX = x - center.x
                        val deltaY = y - center.y
                        val distance = hypot(deltaX.toDouble(), deltaY.toDouble()).toFloat()
                        val delta = distance - collisionRadius
                        if (abs(delta) < crestInfluence) {
                            val normalized = delta / crestInfluence
                            val envelope = (1f - normalized * normalized).coerceAtLeast(0f)
                            val scale = 1f + (rippleIntensity * envelope) / distance
                            return Offset(center.x + deltaX * scale, center.y + deltaY * scale)
                        }
                        return Offset(x, y)
                    }

                    val startPoint = offsetPoint(0f)
                    scanlinePath.moveTo(startPoint.x, startPoint.y)
                    var y = 15f
                    while (y < h) {
                        val point = offsetPoint(y)
                        scanlinePath.lineTo(point.x, point.y)
                        y += 15f
                    }
                    val endPoint = offsetPoint(h)
                    scanlinePath.lineTo(endPoint.x, endPoint.y)
                    drawPath(
                        path = scanlinePath,
                        brush = sweepGradient,
                        style = Stroke(width = 2.5f, cap = StrokeCap.Round),
                        blendMode = BlendMode.Plus
                    )
                }
            }
        }

        val rect = selectionRect
        if (showConfirmButtons && rect != null) {
            val buttonSize = 56.dp
            val buttonGap = 16.dp
            val buttonHeightPx = with(density) { buttonSize.toPx() }
            val buttonGapPx = with(density) { buttonGap.toPx() }
            // Buttons sit 16dp below the rect. If that would run past the overlay bottom, they are
            // shifted up to end 16dp above rect.bottom instead. Example: height 2400, bottom 2300,
            // a 168px button and a 48px gap overflow, so y = 2084.
            val placeAbove = rect.bottom + buttonGapPx + buttonHeightPx > overlaySizePx.height
            val yOffset = if (placeAbove) rect.bottom - buttonHeightPx - buttonGapPx else rect.bottom + buttonGapPx
            val centerX = rect.left + (rect.right - rect.left) / 2f
            Row(
                modifier = Modifier.fillMaxWidth().offset { IntOffset(0, yOffset.toInt()) },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {}

            Box(
                modifier = Modifier.offset {
                    // Centres a pair of buttons on the rect, taking each button as square with a
                    // 16dp gap. At density 3, the pair is 168*2 + 48 = 384px wide, so its left
                    // edge is centerX - 192.
                    IntOffset(centerX.toInt() - (buttonHeightPx.toInt() * 2 + buttonGapPx.toInt()) / 2, yOffset.toInt())
                }
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                    FloatingActionButton(
                        onClick = { clearSelection() },
                        containerColor = MaterialTheme.colorScheme.errorContainer,
                        contentColor = MaterialTheme.colorScheme.onErrorContainer
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = context.getString(R.string.cancel)
                        )
                    }
                    FloatingActionButton(
                        onClick = { confirmSelection(rect) },
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                    ) {
                        // The spinner replaces the check icon while isProcessing is true.
                        if (isProcessing) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        } else {
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = context.getString(R.string.confirm)
                            )
                        }
                    }
                }
            }
        }

        val transparentGlass = RoundedCornerShape(8.dp)
        Surface(
            modifier =
                Modifier.align(Alignment.TopStart)
                    .padding(16.dp)
                    .size(32.dp),
            shape = transparentGlass,
            color = Color.Transparent,
            tonalElevation = 2.dp,
            shadowElevation = 2.dp
        ) {
            Box(
                modifier =
                    Modifier.fillMaxSize()
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color.White.copy(alpha = 0.25f),
                                    Color.Black.copy(alpha = 0.45f)
                                )
                            )
                        )
                        .border(
                            width = 0.5.dp,
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color.White.copy(alpha = 0.4f),
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.2f)
                                )
                            ),
                            shape = transparentGlass
                        )
                        .clickable { floatContext.onModeChange(floatContext.previousMode) },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = context.getString(R.string.close),
                    modifier = Modifier.size(18.dp),
                    tint = Color.White
                )
            }
        }

    }
}

/**
 * Shows message as a short-duration Android toast.
 */
fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * Rounds to four decimal places. For example, 0.123456 becomes 1234.56, which rounds to 1235 and
 * then 0.1235.
 */
private fun formatCoord(value: Float): String {
    return ((value * 10000f).roundToInt() / 10000f).toString()
}

/**
 * Checks in priority order: corners, then edge midpoints, then the interior as MOVE, and otherwise
 * NONE. On a small rect with an 18dp radius the zones overlap, and the corners win.
 */
fun hitTestHandle(pos: Offset, rect: Rect, handleRadiusPx: Float): SelectionDragHandle {
    val corners = listOf(
        SelectionDragHandle.TOP_LEFT to rect.topLeft,
        SelectionDragHandle.TOP_RIGHT to rect.topRight,
        SelectionDragHandle.BOTTOM_LEFT to rect.bottomLeft,
        SelectionDragHandle.BOTTOM_RIGHT to rect.bottomRight
    )
    val center = rect.center
    val edgeMid = listOf(
        SelectionDragHandle.TOP to Offset(center.x, rect.top),
        SelectionDragHandle.BOTTOM to Offset(center.x, rect.bottom),
        SelectionDragHandle.LEFT to Offset(rect.left, center.y),
        SelectionDragHandle.RIGHT to Offset(rect.right, center.y)
    )

    fun isNear(target: Offset): Boolean = (pos - target).getDistance() <= handleRadiusPx

    corners.firstOrNull { isNear(it.second) }?.let { return it.first }
    edgeMid.firstOrNull { isNear(it.second) }?.let { return it.first }
    if (rect.contains(pos)) return SelectionDragHandle.MOVE
    return SelectionDragHandle.NONE
}

/**
 * Normalizes inverted edges, grows the rect right and down to the minimum size, then shifts it,
 * without resizing, back inside the overlay.
 */
fun clampSelectionRect(rect: Rect, overlaySize: IntSize, minSizePx: Float): Rect {
    var left = rect.left
    var top = rect.top
    var right = rect.right
    var bottom = rect.bottom

    // A handle dragged past the opposite edge produces an inverted rect. The swap here turns that
    // into a flip rather than a negative size.
    if (right < left) {
        val tmp = left
        left = right
        right = tmp
    }
    if (bottom < top) {
        val tmp = top
        top = bottom
        bottom = tmp
    }

    val maxWidth = overlaySize.width.toFloat().coerceAtLeast(1f)
    val maxHeight = overlaySize.height.toFloat().coerceAtLeast(1f)

    // Growth is always toward the right or bottom. Shrinking the left edge within the minimum
    // therefore pushes the right edge outward.
    val width = (right - left).coerceAtLeast(minSizePx)
    val height = (bottom - top).coerceAtLeast(minSizePx)
    right = left + width
    bottom = top + height

    // Example: (-20,100,80,300) in a 1080px-wide overlay is shifted by 20 to (0,100,100,300),
    // keeping its width of 100.
    if (left < 0f) {
        val dx = -left
        left += dx
        right += dx
    }
    if (top < 0f) {
        val dy = -top
        top += dy
        bottom += dy
    }
    if (right > maxWidth) {
        val dx = right - maxWidth
        left -= dx
        right -= dx
    }
    if (bottom > maxHeight) {
        val dy = bottom - maxHeight
        top -= dy
        bottom -= dy
    }

    // The final coercion limits a rect larger than the overlay to the overlay bounds while keeping
    // at least minSizePx on each side.
    left = left.coerceIn(0f, (maxWidth - minSizePx))
    top = top.coerceIn(0f, (maxHeight - minSizePx))
    right = right.coerceIn(left + minSizePx, maxWidth)
    bottom = bottom.coerceIn(top + minSizePx, maxHeight)
    return Rect(left, top, right, bottom)
}

/**
 * Each handle moves only its own edges by the total drag delta, and MOVE shifts all four. The
 * result may be inverted, which clampSelectionRect corrects.
 */
fun applyHandleDelta(start: Rect, delta: Offset, handle: SelectionDragHandle): Rect {
    val dx = delta.x
    val dy = delta.y
    return when (handle) {
        SelectionDragHandle.MOVE -> Rect(start.left + dx, start.top + dy, start.right + dx, start.bottom + dy)
        SelectionDragHandle.TOP_LEFT -> Rect(start.left + dx, start.top + dy, start.right, start.bottom)
        SelectionDragHandle.TOP_RIGHT -> Rect(start.left, start.top + dy, start.right + dx, start.bottom)
        SelectionDragHandle.BOTTOM_LEFT -> Rect(start.left + dx, start.top, start.right, start.bottom + dy)
        SelectionDragHandle.BOTTOM_RIGHT -> Rect(start.left, start.top, start.right + dx, start.bottom + dy)
        SelectionDragHandle.LEFT -> Rect(start.left + dx, start.top, start.right, start.bottom)
        SelectionDragHandle.RIGHT -> Rect(start.left, start.top, start.right + dx, start.bottom)
        SelectionDragHandle.TOP -> Rect(start.left, start.top + dy, start.right, start.bottom)
        SelectionDragHandle.BOTTOM -> Rect(start.left, start.top, start.right, start.bottom + dy)
        SelectionDragHandle.NONE -> start
    }
}

/**
 * Rebuilds the ContentScale.Fit layout: a uniform scale, then half of the leftover space as
 * padding on each axis. The UI rect is limited to the drawn image and divided back into bitmap
 * pixels.
 */
private fun computeCropBounds(srcBitmap: Bitmap, rectUi: Rect, overlaySize: IntSize): CropBounds? {
    if (overlaySize.width <= 0 || overlaySize.height <= 0) return null

    // Example: a 1080x2340 overlay and a 1080x2400 bitmap give scale min(1, 0.975) = 0.975, a
    // 1053x2340 drawn image and a left pad of 13.5px.
    val scale = minOf(
        overlaySize.width.toFloat() / srcBitmap.width.toFloat(),
        overlaySize.height.toFloat() / srcBitmap.height.toFloat()
    )

    val drawW = srcBitmap.width * scale
    val drawH = srcBitmap.height * scale
    val leftPad = (overlaySize.width - drawW) / 2f
    val topPad = (overlaySize.height - drawH) / 2f

    val left = rectUi.left.coerceIn(leftPad, leftPad + drawW)
    val top = rectUi.top.coerceIn(topPad, topPad + drawH)
    val right = rectUi.right.coerceIn(leftPad, leftPad + drawW)
    val bottom = rectUi.bottom.coerceIn(topPad, topPad + drawH)

    // Continuing the example, a UI left edge of 113.5 maps to 100 / 0.975 = 102.56, which
    // truncates to pixel 102.
    val x = ((left - leftPad) / scale).toInt().coerceIn(0, srcBitmap.width - 1)
    val y = ((top - topPad) / scale).toInt().coerceIn(0, srcBitmap.height - 1)
    // xMax is held at x+1 or more, so a selection entirely in the letterbox collapses to width 1.
    val xMax = ((right - leftPad) / scale).toInt().coerceIn(x + 1, srcBitmap.width)
    val yMax = ((bottom - topPad) / scale).toInt().coerceIn(y + 1, srcBitmap.height)

    val w = (xMax - x).coerceAtLeast(1)
    val h = (yMax - y).coerceAtLeast(1)
    // Crops narrower or shorter than 2 pixels return null, which makes both the preview effect and
    // confirmSelection do nothing.
    if (w <= 1 || h <= 1) return null
    return CropBounds(x, y, w, h)
}
