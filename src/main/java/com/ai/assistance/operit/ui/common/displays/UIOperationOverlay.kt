/*
 * Shows a temporary on-screen trace of automated taps, swipes and text entry in a full-screen
 * overlay window. A singleton keeps three observable event lists. Each show call runs on the main
 * thread, creates the window if it is missing and overlay permission is granted, adds an event
 * with a new id, and schedules that event's removal after a fixed delay. The composable reads the
 * lists, keyed by id, so each indicator runs its own animation once. When the last event expires,
 * or hide is called, the window is removed and its lifecycle owner is destroyed.
 */
package com.ai.assistance.operit.ui.common.displays

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.ai.assistance.operit.core.tools.defaultTool.standard.ServiceLifecycleOwner
import com.ai.assistance.operit.util.AppLogger
import java.util.concurrent.atomic.AtomicLong
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp

/**
 * Draws animated feedback for the given tap, swipe and text input events
 * on a transparent full-screen surface.
 */
@Composable
fun OperationFeedbackContent(
    tapEvents: List<UIOperationOverlay.TapEvent>,
    swipeEvents: List<UIOperationOverlay.SwipeEvent>,
    textInputEvents: List<UIOperationOverlay.TextInputEvent>
) {
    // Density is read once here and passed to every indicator for its dp-to-pixel conversions.
    val density = LocalDensity.current

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Keying by id ties each indicator's remembered Animatable to its own event, so
            // removing an older event neither restarts nor reuses the animation of a later one.
            tapEvents.forEach { event ->
                key(event.id) { TapIndicator(event.x, event.y, density) }
            }
            swipeEvents.forEach { event ->
                key(event.id) {
                    SwipeIndicator(event.startX, event.startY, event.endX, event.endY, density)
                }
            }
            textInputEvents.forEach { event ->
                key(event.id) {
                    TextInputIndicator(event.x, event.y, event.text, density)
                }
            }
        }
    }
}

@Composable
private fun TapIndicator(x: Int, y: Int, density: Density) {
    // LaunchedEffect(Unit) runs once when the indicator enters composition, so the ring animates
    // from 0 to 1 over 600 ms only once; the event is removed 200 ms after that, while the ring is
    // already fully transparent.
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        progress.animateTo(1f, animationSpec = tween(600, easing = FastOutSlowInEasing))
    }

    // Example: at progress 0.5 the radius is 30dp, alpha is 0.5 and the stroke is 3dp; at progress
    // 1 the ring has zero width and zero alpha.
    val radius = lerp(10.dp, 50.dp, progress.value)
    val alpha = (1f - progress.value).coerceIn(0f, 1f)
    val strokeWidth = lerp(6.dp, 0.dp, progress.value)

    Canvas(modifier = Modifier.fillMaxSize()) {
        // The event coordinates are used directly as canvas pixels, with no dp conversion.
        drawCircle(
            color = Color(0xFF00BCD4),
            radius = with(density) { radius.toPx() },
            center = Offset(x.toFloat(), y.toFloat()),
            alpha = alpha,
            style = Stroke(width = with(density) { strokeWidth.toPx() })
        )
    }
}

@Composable
private fun SwipeIndicator(startX: Int, startY: Int, endX: Int, endY: Int, density: Density) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // The animation lasts 1000 ms, and SWIPE_MILLIS removes the event at 1200 ms.
        progress.animateTo(1f, animationSpec = tween(1000, easing = FastOutSlowInEasing))
    }

    // The trace reaches the end point at eased progress 0.8, and the fade holds at 1 until
    // progress 0.6 and then drops to 0 at 1. Example: at progress 0.7, traceProgress is 0.875 and
    // fadeProgress is 0.75.
    val traceProgress = (progress.value / 0.8f).coerceIn(0f, 1f)
    val fadeProgress = ((1f - progress.value) / 0.4f).coerceIn(0f, 1f)

    Canvas(modifier = Modifier.fillMaxSize()) {
        val start = Offset(startX.toFloat(), startY.toFloat())
        // The moving head is interpolated linearly between start and end. For a swipe from
        // (100,200) to (300,200), traceProgress 0.5 gives (200,200).
        val currentEnd = Offset(
            x = startX + (endX - startX) * traceProgress,
            y = startY + (endY - startY) * traceProgress
        )
        drawLine(
            color = Color(0xFFFFA726),
            start = start,
            end = currentEnd,
            strokeWidth = with(density) { 10.dp.toPx() },
            cap = StrokeCap.Round,
            alpha = fadeProgress
        )
        // The lighter disc marks the moving head of the trace.
        drawCircle(
            color = Color(0xFFFFE0B2),
            radius = with(density) { 15.dp.toPx() },
            center = currentEnd,
            alpha = fadeProgress
        )
        // The start dot fades as the trace advances and is gone once traceProgress reaches 1.
        drawCircle(
            color = Color(0xFFEF6C00),
            radius = with(density) { 12.dp.toPx() },
            center = start,
            alpha = fadeProgress * (1 - traceProgress)
        )
    }
}

@Composable
private fun TextInputIndicator(x: Int, y: Int, text: String, density: Density) {
    val fadeIn = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // The fade-in reaches 1 after 300 ms and then stays there. Meanwhile the pulse swings
        // between 0.8 and 1 every second until the event is removed at 2000 ms. Every part of the
        // bubble uses fadeIn times pulse as its alpha.
        fadeIn.animateTo(1f, animationSpec = tween(300, easing = LinearEasing))
    }
    val pulseTransition = rememberInfiniteTransition(label = "pulse")
    val pulse = pulseTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Reverse),
        label = "pulse"
    )

    Canvas(modifier = Modifier.fillMaxSize()) {
        val cx = x.toFloat()
        // The bubble centre sits 60dp above the input point. The bubble is 50dp tall, so its
        // bottom edge is 35dp above the point.
        val cy = y.toFloat() - with(density) { 60.dp.toPx() }
        val bubbleWidth = with(density) { 220.dp.toPx() }
        val bubbleHeight = with(density) { 50.dp.toPx() }
        val cornerRadius = with(density) { 12.dp.toPx() }
        val tailWidth = with(density) { 10.dp.toPx() }

        val shadowColor = Color.Black.copy(alpha = 0.25f)
        // The shadow is the same rectangle shifted 4dp right and 4dp down. It is drawn first so
        // the bubble covers all of it except that offset.
        drawRoundRect(
            color = shadowColor,
            topLeft = Offset(cx - bubbleWidth / 2 + with(density) { 4.dp.toPx() }, cy - bubbleHeight / 2 + with(density) { 4.dp.toPx() }),
            size = Size(bubbleWidth, bubbleHeight),
            cornerRadius = CornerRadius(cornerRadius),
            alpha = fadeIn.value * pulse.value
        )

        val bubbleColor = Color(0xEE000000)
        drawRoundRect(
            color = bubbleColor,
            topLeft = Offset(cx - bubbleWidth / 2, cy - bubbleHeight / 2),
            size = Size(bubbleWidth, bubbleHeight),
            cornerRadius = CornerRadius(cornerRadius),
            alpha = fadeIn.value * pulse.value
        )

        // The triangle's base lies on the bubble's bottom edge and is 20dp wide. Its tip points
        // down 10dp, to 25dp above the input point.
        val tailPath = Path().apply {
            moveTo(cx, cy + bubbleHeight / 2 + tailWidth)
            lineTo(cx - tailWidth, cy + bubbleHeight / 2)
            lineTo(cx + tailWidth, cy + bubbleHeight / 2)
            close()
        }
        drawPath(tailPath, color = bubbleColor, alpha = fadeIn.value * pulse.value)

        // The translucent white outline is drawn last so it stays on top of the bubble fill.
        drawRoundRect(
            color = Color(0x77FFFFFF),
            topLeft = Offset(cx - bubbleWidth / 2, cy - bubbleHeight / 2),
            size = Size(bubbleWidth, bubbleHeight),
            cornerRadius = CornerRadius(cornerRadius),
            style = Stroke(width = with(density) { 1.5.dp.toPx() }),
            alpha = fadeIn.value * pulse.value
        )
    }

    // The text is laid out as a composable on top of the canvas. Its pixel geometry is converted
    // back to dp for offset and width.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val bubbleWidth = with(density) { 220.dp.toPx() }
        // 85dp above y is the centre's 60dp plus half the 50dp height, so the text's top edge
        // lines up with the bubble's top edge. The width and the horizontal offset match the
        // bubble, so centred text sits over the bubble's middle.
        val bubbleY = y - with(density) { 85.dp.toPx() }

        Text(
            text = "\"$text\"",
            modifier = Modifier
                .offset(
                    x = with(density) { (x - bubbleWidth / 2).toDp() },
                    y = with(density) { bubbleY.toDp() }
                )
                .width(with(density) { bubbleWidth.toDp() })
                .alpha(fadeIn.value * pulse.value),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * A transparent, untouchable full-screen window that shows where the AI acts on the screen: tap
 * rings, swipe trails and typed-text bubbles at screen pixels. Each event disappears by itself.
 */
class UIOperationOverlay private constructor(private val context: Context) {
    /**
     * The ids keep otherwise equal events distinct. The expiry callback's remove therefore
     * matches, through data class equality, only the event it was scheduled for.
     */
    data class TapEvent(val id: Long, val x: Int, val y: Int)
    data class SwipeEvent(val id: Long, val startX: Int, val startY: Int, val endX: Int, val endY: Int)
    data class TextInputEvent(val id: Long, val x: Int, val y: Int, val text: String)

    companion object {
        private const val TAG = "UIOperationOverlay"
        /**
         * Each lifetime is the time from adding an event to removing it. For taps and swipes it is
         * 200 ms longer than the indicator's animation.
         */
        private const val TAP_MILLIS = 800L
        private const val SWIPE_MILLIS = 1200L
        private const val TEXT_INPUT_MILLIS = 2000L

        @Volatile
        private var instance: UIOperationOverlay? = null

        /**
         * Double-checked locking on the volatile field creates only one instance. It holds the
         * application context, and the context from any later call is ignored.
         */
        fun getInstance(context: Context): UIOperationOverlay =
            instance ?: synchronized(this) { instance ?: UIOperationOverlay(context.applicationContext).also { instance = it } }
    }

    /**
     * The snapshot state lists are observed by the composition, so adding or removing an event
     * recomposes the overlay.
     */
    val tapEvents = mutableStateListOf<TapEvent>()
    val swipeEvents = mutableStateListOf<SwipeEvent>()
    val textInputEvents = mutableStateListOf<TextInputEvent>()

    private val handler = Handler(Looper.getMainLooper())
    private val nextId = AtomicLong()
    private var overlayView: ComposeView? = null
    private var lifecycleOwner: ServiceLifecycleOwner? = null

    fun showTap(x: Int, y: Int) = onMain {
        val event = TapEvent(nextId.incrementAndGet(), x, y)
        tapEvents += event
        // The removal callback also runs hideWhenIdle, so the window disappears with the last
        // event. After hide, a pending callback finds nothing to remove and no window.
        handler.postDelayed({ tapEvents.remove(event); hideWhenIdle() }, TAP_MILLIS)
    }

    fun showSwipe(startX: Int, startY: Int, endX: Int, endY: Int) = onMain {
        val event = SwipeEvent(nextId.incrementAndGet(), startX, startY, endX, endY)
        swipeEvents += event
        handler.postDelayed({ swipeEvents.remove(event); hideWhenIdle() }, SWIPE_MILLIS)
    }

    fun showTextInput(x: Int, y: Int, text: String) = onMain {
        val event = TextInputEvent(nextId.incrementAndGet(), x, y, text)
        textInputEvents += event
        handler.postDelayed({ textInputEvents.remove(event); hideWhenIdle() }, TEXT_INPUT_MILLIS)
    }

    /** Removes the window and every event now. */
    fun hide() = onMain {
        tapEvents.clear()
        swipeEvents.clear()
        textInputEvents.clear()
        removeWindow()
    }

    /** Whether the feedback window is on screen. */
    val isShowing: Boolean get() = overlayView != null

    /**
     * On the main thread the block runs at once; from other threads it is posted in call order.
     * ensureWindow always runs before the block, so the window exists before the event is added.
     */
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ensureWindow()
            block()
        } else handler.post { ensureWindow(); block() }
    }

    private fun ensureWindow() {
        // Without overlay permission, this returns early. Events are still recorded and expire on
        // schedule, but nothing is drawn.
        if (overlayView != null || !Settings.canDrawOverlays(context)) return
        // A ComposeView attached outside an activity needs view-tree lifecycle, saved-state and
        // ViewModel owners. Moving this owner to RESUMED lets composition run.
        val owner = ServiceLifecycleOwner().apply {
            handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            handleLifecycleEvent(Lifecycle.Event.ON_START)
            handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
        val view = ComposeView(context).apply {
            setViewTreeLifecycleOwner(owner)
            setViewTreeSavedStateRegistryOwner(owner)
            setViewTreeViewModelStoreOwner(owner)
            setContent { OperationFeedbackContent(tapEvents, swipeEvents, textInputEvents) }
        }
        // The window is full-screen, not focusable and not touchable, so input passes through to
        // the apps beneath while the translucent surface shows only the drawn indicators.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP or Gravity.START }
        // The fields are set only after addView succeeds. A failed add leaves overlayView null,
        // and the next show call tries again.
        try {
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
            overlayView = view
            lifecycleOwner = owner
        } catch (e: Exception) {
            AppLogger.e(TAG, "Cannot show the operation overlay: ${e.message}")
        }
    }

    /**
     * This is called from every expiry callback. The window closes only when all three lists are
     * empty.
     */
    private fun hideWhenIdle() {
        if (tapEvents.isEmpty() && swipeEvents.isEmpty() && textInputEvents.isEmpty()) removeWindow()
    }

    private fun removeWindow() {
        val view = overlayView ?: return
        // Clearing the field first makes isShowing false and makes any repeated call return at the
        // null check. Errors from removeView are logged and not thrown.
        overlayView = null
        lifecycleOwner?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        lifecycleOwner = null
        try {
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Error removing the operation overlay: ${e.message}")
        }
    }
}
