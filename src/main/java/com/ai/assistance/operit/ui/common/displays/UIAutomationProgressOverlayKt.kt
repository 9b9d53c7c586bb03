/*
 * Shows and removes two system overlay windows while UI automation runs. The first window is a
 * border, or a thin strip along the top, that takes no touches. The second is a bottom card with
 * the current message, a progress bar and a cancel button. One instance per process holds the
 * Compose state, the attached views and a lifecycle owner built by hand. show, updateProgress and
 * hide all post their work to the main looper, so calls from any thread run there in the order
 * they were made. The card reads mutable state, so later updates redraw it without adding the
 * windows again.
 */
package com.ai.assistance.operit.ui.common.displays

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.ai.assistance.operit.core.tools.defaultTool.standard.ServiceLifecycleOwner
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R
import com.ai.assistance.operit.services.floating.StatusIndicatorStyle

/**
 * Wraps FullscreenRainbowBorder as a lambda value, so show can pass either it or topBarIndicator
 * as ComposeView content.
 */
private val fullscreenRainbowBorder: @Composable () -> Unit = {
    FullscreenRainbowBorder()
}

/** The top-bar style of the indicator: a thin rainbow strip along the top edge. */
private val topBarIndicator: @Composable () -> Unit = {
    val colors = listOf(Color(0xFFFF5F6D), Color(0xFFFFC371), Color(0xFF47CF73), Color(0xFF00C6FF), Color(0xFF845EF7))
    Canvas(modifier = Modifier.fillMaxWidth().height(4.dp)) { drawRect(Brush.horizontalGradient(colors)) }
}

// Cancel icon
private val cancelIcon: @Composable () -> Unit = {
    Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.common_cancel),
            modifier = Modifier.size(20.dp)
    )
}

/** A rainbow border that runs around the whole screen while UI automation is working. */
@Composable
fun FullscreenRainbowBorder() {
    RainbowStatusBorderOverlay()
}

/**
 * Window shown while the AI automates the screen: the rainbow border, the step it is on and a
 * cancel button. Touches pass through everything but the bottom card.
 */
class UIAutomationProgressOverlay private constructor(private val context: Context) {
    companion object {
        @Volatile
        private var instance: UIAutomationProgressOverlay? = null

        fun getInstance(context: Context): UIAutomationProgressOverlay =
            instance ?: synchronized(this) { instance ?: UIAutomationProgressOverlay(context.applicationContext).also { instance = it } }
    }

    /**
     * views, owner and onCancel are written only inside posts to this handler, so they change only
     * on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This list is empty while no window is attached. Otherwise it holds the border and then the
     * card, and hide removes them in that order.
     */
    private var views: List<ComposeView> = emptyList()
    private var owner: ServiceLifecycleOwner? = null
    /**
     * message, step and total are Compose state read by the card, so writing them recomposes the
     * text and the progress bar.
     */
    private val message = mutableStateOf("")
    private val step = mutableStateOf(0)
    private val total = mutableStateOf(0)
    private var onCancel: (() -> Unit)? = null

    /**
     * isShowing reads views at once, so it shows only posts that have already run. Right after
     * show() returns, it can still be false.
     */
    val isShowing: Boolean get() = views.isNotEmpty()

    /**
     * The state is reset before the early return. A repeated show therefore restarts progress at 0
     * and replaces the cancel callback without adding windows. If overlay permission is missing,
     * the values are stored but nothing is drawn.
     */
    fun show(totalSteps: Int, initialMessage: String, onCancel: () -> Unit) = handler.post {
        this.onCancel = onCancel
        total.value = totalSteps
        step.value = 0
        message.value = initialMessage
        if (views.isNotEmpty() || !Settings.canDrawOverlays(context)) return@post
        // The owner is driven by hand to RESUMED. A ComposeView outside an Activity needs
        // lifecycle, saved-state and view-model owners on its view tree before it can compose.
        val lifecycle = ServiceLifecycleOwner().apply {
            handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            handleLifecycleEvent(Lifecycle.Event.ON_START)
            handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
        fun composeView(content: @Composable () -> Unit) = ComposeView(context).apply {
            setViewTreeLifecycleOwner(lifecycle)
            setViewTreeSavedStateRegistryOwner(lifecycle)
            setViewTreeViewModelStoreOwner(lifecycle)
            setContent(content)
        }
        // The style setting is read once per show, so changing it while the overlay is visible
        // takes effect only at the next show.
        val topBar = StatusIndicatorStyle.read(context) == StatusIndicatorStyle.TOP_BAR
        val border = composeView(if (topBar) topBarIndicator else fullscreenRainbowBorder)
        val card = composeView {
            Card(Modifier.padding(16.dp)) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(message.value, style = MaterialTheme.typography.bodyMedium)
                        // The bar is skipped when total is 0, which avoids dividing by zero. With
                        // step 2 and total 5, the Float division gives 0.4.
                        if (total.value > 0) LinearProgressIndicator(progress = { step.value.toFloat() / total.value }, modifier = Modifier.fillMaxWidth())
                    }
                    // The stored callback runs first, and then hide is posted, which clears
                    // onCancel and removes both windows.
                    IconButton(onClick = { this@UIAutomationProgressOverlay.onCancel?.invoke(); hide() }, content = cancelIcon)
                }
            }
        }
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Both windows span the full width as application overlays. TRANSLUCENT lets the apps
        // behind show through the parts of the border that are not drawn.
        fun params(flags: Int, height: Int, gravity: Int) = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT
        ).also { it.gravity = gravity }
        // The border window cannot be focused or touched, so every touch reaches the app
        // underneath. Its height wraps for the top strip and fills the screen for the full border.
        windowManager.addView(border, params(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, if (topBar) WindowManager.LayoutParams.WRAP_CONTENT else WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP))
        // The card is only not focusable. It still takes touches on its own area, so the cancel
        // button works, while key input stays with the app below.
        windowManager.addView(card, params(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        views = listOf(border, card)
        owner = lifecycle
    }

    /**
     * This only writes state. If no window is shown, the values sit unused until a later show
     * overwrites them.
     */
    fun updateProgress(currentStep: Int, totalSteps: Int, stepMessage: String) = handler.post {
        step.value = currentStep
        total.value = totalSteps
        message.value = stepMessage
    }

    /**
     * runCatching drops any failure from removeView, such as a view that is not attached.
     * ON_DESTROY then ends the hand-made lifecycle, and clearing onCancel stops a stale callback
     * from running after the overlay is gone.
     */
    fun hide() = handler.post {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        views.forEach { runCatching { windowManager.removeView(it) } }
        views = emptyList()
        owner?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        owner = null
        onCancel = null
    }
}
