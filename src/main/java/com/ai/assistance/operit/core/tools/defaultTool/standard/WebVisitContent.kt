/*
 * Shows the web visit UI and, once content is extracted, tears down the overlay and hands the
 * content to a suspended caller through the given continuation. The extraction callback moves the
 * lifecycle owner through pause, stop and destroy, cleans up the tool's WebView and indicator
 * window, then on the main dispatcher detaches the ComposeView before resuming. If any of the
 * first teardown steps throws, the caller is resumed with an error string instead.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import com.ai.assistance.operit.util.AppLogger
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 网页访问的主要内容显示
 */
@Composable
fun WebVisitContent(
        tool: StandardWebVisitTool,
        url: String,
        headers: Map<String, String>,
        userAgent: String,
        includeImageLinks: Boolean,
        lifecycleOwner: ServiceLifecycleOwner,
        composeView: ComposeView,
        windowManager: WindowManager,
        continuation: CancellableContinuation<String>
) {
    // Rebuilt only when the tool instance changes, so recompositions reuse the same input handler.
    val handleInput = remember(tool) { webVisitInputHandler(tool) }

    // Keyed on every captured object, so a new continuation or window yields a fresh callback
    // instead of one that resumes a stale continuation.
    val onContentExtracted: (String) -> Unit = remember(lifecycleOwner, tool, composeView, windowManager, continuation) {
        { content: String ->
            // 提取的回调处理
            AppLogger.d("WebVisitTool", "Content extracted, length: ${content.length}")
            // Any exception thrown before the coroutine launches lands in the outer catch, which
            // resumes the caller with an error string rather than the content.
            try {
                // 更新生命周期状态
                lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                // Events are sent in lifecycle order so the owner steps down from resumed to
                // destroyed one state at a time.
                lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

                tool.cleanupWebView(tool.webViewReference)
                
                // Remove the indicator window
                tool.removeIndicatorWindow()

                // Clean up the dialog window
                val mainScope = CoroutineScope(Dispatchers.Main)
                // Removal runs before the resume inside one main-thread coroutine, so the caller
                // receives the content only after the window has been detached.
                mainScope.launch {
                    try {
                        // 关闭窗口
                        composeView.setContent {}
                        // A failure here is caught locally, so the continuation below is still
                        // resumed.
                        windowManager.removeView(composeView)
                    } catch (e: Exception) {
                        AppLogger.e("WebVisitTool", "Error removing window view: ${e.message}")
                    }
                    
                    // The continuation may already have been cancelled or resumed, and resuming it
                    // twice throws, so it is checked first.
                    if (continuation.isActive) {
                        AppLogger.d("WebVisitTool", "Resuming continuation with content")
                        continuation.resume(content, onCancellation = {})
                    }
                }
            } catch (e: Exception) {
                AppLogger.e("WebVisitTool", "Error cleaning up resources: ${e.message}")
                if (continuation.isActive) {
                    // Resume with error
                    continuation.resume("Error extracting content: ${e.message}")
                }
            }
        }
    }

    // Collapsing only clears the tool's expanded flag and leaves the window in place.
    val onCollapse = remember(tool) { { tool.setExpanded(false) } }

    // The expanded state is read from the tool, so the UI and the collapse callback share one
    // source of truth.
    tool.WebVisitUI(
        url = url,
        headers = headers,
        userAgent = userAgent,
        includeImageLinks = includeImageLinks,
        onInput = handleInput,
        onContentExtracted = onContentExtracted,
        isExpanded = tool.isExpandedState,
        onCollapse = onCollapse
    )
}
