/*
 * Supplies the cleanup half of a Compose disposable effect. It releases per-route and
 * per-execution-context resources in a fixed order that ends with returning the script engine to
 * the package manager.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import kotlinx.coroutines.Job

class ToolPkgComposeDslDisposeEffect(
    private val executionContextKey: String,
    private val textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    private val setTopBarTitleContent: (@Composable (() -> Unit)?) -> Unit,
    private val routeInstanceId: String,
    private val packageManager: PackageManager,
    private val jsEngine: JsEngine,
    private val pendingFilePickerLaunch: MutableState<ComposeDslPendingFilePickerLaunch?>,
    private val pendingCameraCapture: MutableState<ComposeDslPendingCameraCapture?>,
    private val pendingTreeRerenderJob: MutableState<Job?>
) : DisposableEffectResult {
    override fun dispose() {
        // Fail any pending file picker request before tearing down hosts and the engine.
        pendingFilePickerLaunch.value?.onComplete?.invoke(
            Result.failure(IllegalStateException("compose file picker disposed"))
        )
        // The camera capture request is dropped without any completion callback, unlike the file
        // picker request above.
        pendingFilePickerLaunch.value = null
        pendingCameraCapture.value = null
        ComposeDslFilePickerHostRegistry.unbind(executionContextKey)
        // Cancel before clearing the reference; otherwise the running rerender job could no longer
        // be reached to stop it.
        pendingTreeRerenderJob.value?.cancel()
        pendingTreeRerenderJob.value = null
        textInputDispatchQueue.completeAll()
        setTopBarTitleContent(null)
        ToolPkgComposeDslDebugSnapshotStore.clear(routeInstanceId)
        ComposeDslWebViewHostRegistry.clearExecutionContext(executionContextKey)
        // Runs last, after every other teardown step above.
        packageManager.releaseToolPkgExecutionEngine(executionContextKey, jsEngine)
    }
}
