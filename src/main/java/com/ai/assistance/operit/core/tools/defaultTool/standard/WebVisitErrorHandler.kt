/*
 * Runs as the cancellation callback of a web visit: whatever the cause, even null, it posts to the
 * main looper the same teardown the success path performs. It moves the lifecycle owner to
 * destroyed, cleans up the WebView and indicator, and detaches the ComposeView from the window
 * manager. It then clears the tool's overlay references if they still point at this view.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import com.ai.assistance.operit.util.AppLogger

/**
 * 取消回调
 */
internal class WebVisitErrorHandler(
    private val lifecycleOwner: ServiceLifecycleOwner,
    private val tool: StandardWebVisitTool,
    private val composeView: ComposeView,
    private val windowManager: WindowManager
) : (Throwable?) -> Unit {
    /**
     * Cancellation can arrive on any thread, while view removal must run on the UI thread, so the
     * work is posted to the main looper and the throwable is unused.
     */
    override fun invoke(throwable: Throwable?) {
        // 取消任务也需要在主线程上移除视图
        Handler(Looper.getMainLooper()).post {
            try {
                // 更新生命周期状态
                lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

                tool.cleanupWebView(tool.webViewReference)
                
                // Remove the indicator window on cancellation
                tool.removeIndicatorWindow()

                // Remove the view
                composeView.setContent {}
                windowManager.removeView(composeView)

                AppLogger.d("WebVisitTool", "Web browser window removed on cancellation")
                // Reset the overlay view references
                if (tool.overlayComposeView == composeView) {
                    tool.overlayComposeView = null
                    tool.overlayWindowManager = null
                    tool.overlayLayoutParams = null
                    tool.overlayLifecycleOwner = null
                }
            } catch (e: Exception) {
                // All steps share one try, so a failure skips the remaining steps, including the
                // reference reset, and is only logged.
                AppLogger.e("WebVisitTool", "Error removing view on cancellation: ${e.message}")
            }
        }
    }
}
