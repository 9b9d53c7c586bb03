package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import android.widget.TextView
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.screenshotFormatFlow
import com.ai.assistance.operit.data.preferences.screenshotQualityFlow
import com.ai.assistance.operit.data.preferences.screenshotScalePercentFlow
import java.io.File
import java.io.FileOutputStream
import com.ai.assistance.operit.ui.common.displays.UIAutomationProgressOverlay
import com.ai.assistance.operit.ui.common.displays.UIOperationOverlay
import java.lang.ref.WeakReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Stand-in for the screen automation that the accessibility-service / Shizuku helper app does on a
 * device: here the UI tools act on this app's own foreground activity, which is what the host can
 * reach. Taps, swipes and key presses are dispatched as input events to the activity's window;
 * page info, element clicks and text input go through the window's accessibility node tree (what
 * an accessibility service sees, Compose content included); screenshots draw the window into a PNG.
 */
class StandardUITools(private val context: Context) {

    companion object {
        @Volatile private var foreground: WeakReference<Activity>? = null
        @Volatile private var tracking = false

        private fun track(context: Context) {
            if (tracking) return
            val app = context.applicationContext as? Application ?: return
            synchronized(this) {
                if (tracking) return
                app.registerActivityLifecycleCallbacks(
                        object : Application.ActivityLifecycleCallbacks {
                            override fun onActivityResumed(activity: Activity) { foreground = WeakReference(activity) }
                            override fun onActivityPaused(activity: Activity) {}
                            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { foreground = WeakReference(activity) }
                            override fun onActivityStarted(activity: Activity) {}
                            override fun onActivityStopped(activity: Activity) {}
                            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                            override fun onActivityDestroyed(activity: Activity) {
                                if (foreground?.get() === activity) foreground = null
                            }
                        })
                tracking = true
            }
        }

        /** Lets a host name the activity to drive (e.g. when it was started before tracking began). */
        fun setForegroundActivity(activity: Activity?) {
            foreground = activity?.let { WeakReference(it) }
        }
    }

    init {
        track(context)
    }

    private fun root(): View? = foreground?.get()?.window?.decorView

    private suspend fun onScreen(tool: AITool, block: (View) -> ToolResult): ToolResult =
            withContext(Dispatchers.Main) {
                val root = root() ?: return@withContext tool.fail("No foreground window to act on")
                tool.guarded { block(root) }
            }

    private fun touch(root: View, action: Int, x: Float, y: Float, downTime: Long, time: Long = SystemClock.uptimeMillis()) {
        val event = MotionEvent.obtain(downTime, time, action, x, y, 0)
        root.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun AITool.coord(name: String): Float =
            param(name)?.trim()?.toFloatOrNull() ?: throw MissingParameterException(name)

    suspend fun tap(tool: AITool): ToolResult = onScreen(tool) { root ->
        val x = tool.coord("x")
        val y = tool.coord("y")
        val down = SystemClock.uptimeMillis()
        touch(root, MotionEvent.ACTION_DOWN, x, y, down)
        touch(root, MotionEvent.ACTION_UP, x, y, down)
        UIOperationOverlay.getInstance(context).showTap(x.toInt(), y.toInt())
        tool.ok("Tapped at ($x, $y)")
    }

    suspend fun longPress(tool: AITool): ToolResult = onScreen(tool) { root ->
        val x = tool.coord("x")
        val y = tool.coord("y")
        var target = findAt(root, x.toInt(), y.toInt())
        while (target != null && !target.performLongClick()) target = target.parent as? View
        if (target != null) tool.ok("Long pressed at ($x, $y)")
        else tool.fail("Nothing long-clickable at ($x, $y)")
    }

    suspend fun swipe(tool: AITool): ToolResult = onScreen(tool) { root ->
        val sx = tool.coord("start_x")
        val sy = tool.coord("start_y")
        val ex = tool.coord("end_x")
        val ey = tool.coord("end_y")
        val duration = (tool.intParam("duration") ?: 300).toLong()
        val down = SystemClock.uptimeMillis()
        touch(root, MotionEvent.ACTION_DOWN, sx, sy, down, down)
        for (i in 1..10) touch(root, MotionEvent.ACTION_MOVE, sx + (ex - sx) * i / 10, sy + (ey - sy) * i / 10, down, down + duration * i / 10)
        touch(root, MotionEvent.ACTION_UP, ex, ey, down, down + duration)
        UIOperationOverlay.getInstance(context).showSwipe(sx.toInt(), sy.toInt(), ex.toInt(), ey.toInt())
        tool.ok("Swiped from ($sx, $sy) to ($ex, $ey)")
    }

    suspend fun pressKey(tool: AITool): ToolResult = onScreen(tool) { root ->
        val name = tool.required("key_code").uppercase().removePrefix("KEYCODE_")
        val code = KeyEvent.keyCodeFromString("KEYCODE_$name").takeIf { it != KeyEvent.KEYCODE_UNKNOWN }
                ?: return@onScreen tool.fail("Unknown key: $name")
        if (code == KeyEvent.KEYCODE_BACK) {
            foreground?.get()?.onBackPressed()
        } else {
            root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        tool.ok("Pressed KEYCODE_$name")
    }

    suspend fun setInputText(tool: AITool): ToolResult = onScreen(tool) { root ->
        val text = tool.param("text") ?: ""
        val nodes = nodes(root).filter { it.info.isEditable }.toList()
        val field = nodes.firstOrNull { it.info.isFocused } ?: nodes.firstOrNull() ?: return@onScreen tool.fail("No text field on screen")
        val args = Bundle().apply { putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text) }
        if (!field.perform(AccessibilityNodeInfo.ACTION_SET_TEXT, args)) return@onScreen tool.fail("The text field took no text")
        Rect().also(field.info::getBoundsInScreen).let { UIOperationOverlay.getInstance(context).showTextInput(it.centerX(), it.top, text) }
        tool.ok("Set input text: $text")
    }

    suspend fun clickElement(tool: AITool): ToolResult = onScreen(tool) { root ->
        val resourceId = tool.param("resourceId")
        val text = tool.param("text") ?: tool.param("contentDesc")
        val index = tool.intParam("index") ?: 0
        val matches =
                nodes(root).filter { node ->
                    val n = node.info
                    ((resourceId != null && n.viewIdResourceName?.substringAfterLast('/') == resourceId.substringAfterLast('/')) ||
                                    (text != null && (node.text?.toString() == text || n.contentDescription?.toString() == text)))
                }.toList()
        val target = matches.getOrNull(index) ?: return@onScreen tool.fail("Element not found")
        var clickable: A11yNode? = target
        while (clickable != null && !clickable.info.isClickable) clickable = clickable.parent
        if ((clickable ?: target).perform(AccessibilityNodeInfo.ACTION_CLICK)) tool.ok("Clicked element ${resourceId ?: text}")
        else tool.fail("Element is not clickable")
    }

    suspend fun getPageInfo(tool: AITool): ToolResult = onScreen(tool) { root ->
        val activity = foreground?.get()
        tool.ok(buildString {
            appendLine("Activity: ${activity?.javaClass?.name}")
            nodes(root).forEach { dump(it.info, it.text, it.depth, this) }
        })
    }

    /**
     * Draws the foreground window into an image file in the screenshot settings' format, quality
     * and scale; component1 is its path (null when none).
     */
    suspend fun captureScreenshot(tool: AITool): Pair<String?, Pair<Int, Int>?> =
            withContext(Dispatchers.Main) {
                val root = root()
                if (root == null || root.width <= 0 || root.height <= 0) return@withContext null to null
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                val display = DisplayPreferencesManager.getInstance(context)
                val jpg = display.screenshotFormatFlow.first() == "JPG"
                val scale = display.screenshotScalePercentFlow.first()
                val quality = display.screenshotQualityFlow.first()
                val scaled = if (scale < 100) Bitmap.createScaledBitmap(bitmap, maxOf(1, root.width * scale / 100), maxOf(1, root.height * scale / 100), true) else bitmap
                val dir = File(context.cacheDir, "screenshots").apply { mkdirs() }
                val file = File(dir, "screenshot_${System.currentTimeMillis()}." + if (jpg) "jpg" else "png")
                withContext(Dispatchers.IO) { FileOutputStream(file).use { scaled.compress(if (jpg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, quality, it) } }
                file.absolutePath to (root.width to root.height)
            }

    /** A UI sub-agent needs a model to plan steps; on this host it reports the page it would start from. */
    suspend fun runUiSubAgent(tool: AITool): ToolResult {
        val intent = tool.param("intent") ?: return tool.fail("Missing parameter: intent")
        // While the sub-agent works, the progress overlay shows its step and a cancel button.
        val progress = UIAutomationProgressOverlay.getInstance(context)
        return coroutineScope {
            val run = async(start = CoroutineStart.LAZY) {
                val page = getPageInfo(tool)
                progress.updateProgress(1, 1, intent)
                if (page.success) tool.ok("UI sub-agent task: $intent\nStarting page:\n${page.result}") else page
            }
            // Its cancel button ends the run.
            progress.show(1, intent) { run.cancel() }
            try {
                run.await()
            } catch (e: CancellationException) {
                if (!isActive || !run.isCancelled) throw e
                tool.fail("UI sub-agent cancelled: $intent")
            } finally {
                progress.hide()
            }
        }
    }

    /** A node of the window's accessibility tree, with the view (and its virtual id) that acts for it. */
    private class A11yNode(val info: AccessibilityNodeInfo, val host: View, val virtualId: Int, val depth: Int, val parent: A11yNode?) {
        // A plain TextView's node carries its shown text (a Button's in all caps): name it by the text it was given.
        val text: CharSequence? get() = (host as? TextView)?.takeIf { it.accessibilityNodeProvider == null }?.text ?: info.text
        fun perform(action: Int, args: Bundle? = null): Boolean {
            val provider = host.accessibilityNodeProvider
            return if (provider != null) provider.performAction(virtualId, action, args) else host.performAccessibilityAction(action, args)
        }
    }

    /**
     * The window's accessibility node tree, as an accessibility service reads it: each view's node,
     * and where a view has a node provider (Compose content) the provider's virtual nodes.
     */
    private fun nodes(root: View): Sequence<A11yNode> {
        fun virtual(host: View, provider: AccessibilityNodeProvider, id: Int, depth: Int, parent: A11yNode?): Sequence<A11yNode> = sequence {
            val info = provider.createAccessibilityNodeInfo(id) ?: return@sequence
            val node = A11yNode(info, host, id, depth, parent)
            yield(node)
            for (i in 0 until info.childCount) {
                val child = AccessibilityNodeInfo.getVirtualDescendantId(info.getChildId(i))
                if (child != id && child != AccessibilityNodeProvider.HOST_VIEW_ID) yieldAll(virtual(host, provider, child, depth + 1, node))
            }
        }
        fun walk(view: View, depth: Int, parent: A11yNode?): Sequence<A11yNode> = sequence {
            if (!view.isShown) return@sequence
            val provider = view.accessibilityNodeProvider
            if (provider != null) {
                yieldAll(virtual(view, provider, AccessibilityNodeProvider.HOST_VIEW_ID, depth, parent))
                return@sequence
            }
            val node = A11yNode(view.createAccessibilityNodeInfo(), view, AccessibilityNodeProvider.HOST_VIEW_ID, depth, parent)
            yield(node)
            if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(walk(view.getChildAt(i), depth + 1, node))
        }
        return walk(root, 0, null)
    }

    private fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    private fun findAt(root: View, x: Int, y: Int): View? {
        val loc = IntArray(2)
        return views(root).filter { v ->
            v.getLocationInWindow(loc)
            v.isShown && x >= loc[0] && y >= loc[1] && x < loc[0] + v.width && y < loc[1] + v.height
        }.lastOrNull()
    }

    private fun dump(node: AccessibilityNodeInfo, text: CharSequence?, depth: Int, out: StringBuilder) {
        val bounds = Rect().also(node::getBoundsInScreen)
        out.append("  ".repeat(depth)).append(node.className?.toString()?.substringAfterLast('.') ?: "View")
        node.viewIdResourceName?.let { out.append(" id=").append(it.substringAfterLast('/')) }
        text?.takeIf { it.isNotEmpty() }?.let { out.append(" text=\"").append(it).append('"') }
        node.contentDescription?.let { out.append(" desc=\"").append(it).append('"') }
        if (node.isClickable) out.append(" clickable")
        if (node.isEditable) out.append(" editable")
        out.append(" [${bounds.left},${bounds.top}][${bounds.right},${bounds.bottom}]\n")
    }
}
