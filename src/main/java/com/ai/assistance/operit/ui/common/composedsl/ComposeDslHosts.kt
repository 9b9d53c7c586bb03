package com.ai.assistance.operit.ui.common.composedsl

import java.util.concurrent.ConcurrentHashMap

/** A file pick the script asked for and the screen has not launched or finished yet. */
class ComposeDslPendingFilePickerLaunch(
    val mimeTypes: List<String>,
    val onComplete: ((Result<List<String>>) -> Unit)?
)

/** A camera capture the script asked for; the photo goes to [outputPath]. */
class ComposeDslPendingCameraCapture(val outputPath: String)

/** Which screen (execution context) hosts the file picker of a package's script. */
object ComposeDslFilePickerHostRegistry {
    private val hosts = ConcurrentHashMap<String, (ComposeDslPendingFilePickerLaunch) -> Unit>()

    fun unbind(executionContextKey: String) {
        hosts.remove(executionContextKey)
    }
}

/** WebViews a package's script opened, per execution context. */
object ComposeDslWebViewHostRegistry {
    private val webViews = ConcurrentHashMap<String, MutableMap<String, android.webkit.WebView>>()

    fun clearExecutionContext(executionContextKey: String) {
        webViews.remove(executionContextKey)?.values?.forEach { it.destroy() }
    }
}

/** Where each node of a Compose DSL screen was laid out, per route instance (for debugging tools). */
object ToolPkgComposeDslDebugSnapshotStore {
    private val snapshots = ConcurrentHashMap<String, MutableMap<String, ToolPkgComposeDslLayoutSnapshot>>()

    fun clear(routeInstanceId: String) {
        snapshots.remove(routeInstanceId)
    }
}

/** The node a modifier event came from. */
data class ComposeDslDebugNodeInfo(val nodePath: String, val nodeType: String)

/**
 * Sends a modifier event (tap, press, ...) to the script action [actionId] and waits for it; the
 * event map gets the event [type] and, with [nodeInfo], the node's path and kind.
 */
suspend fun dispatchComposeDslModifierActionAwait(
    type: String,
    actionId: String?,
    event: Map<String, Any?>,
    onActionAwait: (suspend (String, Any?) -> Any?)?,
    nodeInfo: ComposeDslDebugNodeInfo?
): Any? {
    val id = actionId?.ifBlank { null } ?: return null
    val payload = event + ("type" to type) + (nodeInfo?.let { mapOf("nodePath" to it.nodePath, "nodeType" to it.nodeType) } ?: emptyMap())
    return onActionAwait?.invoke(id, payload)
}
