/*
 * Fires the root node's on-load action once per hasDispatchedInitialOnLoad flag, after the first
 * frame. invoke checks that a root node and a non-blank action id exist, waits one frame, rechecks
 * the shared flag, sets it, and then hands the action to dispatchAction with a null payload. The
 * caller supplies the flag as a MutableState, so where that state is kept decides whether the
 * action can fire again.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class InitialOnLoadDispatcher(
    private val rootNode: ToolPkgComposeDslNode?,
    private val rootOnLoadActionId: String?,
    private val hasDispatchedInitialOnLoad: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val routeInstanceId: String,
    private val containerPackageName: String,
    private val uiModuleId: String,
    private val jsEngine: JsEngine,
    private val settledDispatchTickets: MutableSet<Long>,
    private val textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    private val pendingTreeRerenderJob: MutableState<Job?>,
    private val nextDispatchTicket: MutableState<Long>,
    private val dispatchingCount: MutableState<Int>,
    private val isDispatching: MutableState<Boolean>,
    private val executionContextKey: String,
    private val currentLanguage: String,
    private val scriptScreenPath: MutableState<String?>,
    private val renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    private val errorMessage: MutableState<String?>,
    private val fallbackTitle: String?,
    private val script: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // A null root, or a null, empty or whitespace-only action id, means there is nothing to
        // load. In that case no frame is awaited and the flag stays false.
        if (rootNode == null || rootOnLoadActionId.isNullOrBlank()) {
            return
        }
        if (hasDispatchedInitialOnLoad.value) {
            return
        }
        // Wait for the first frame before dispatching the on-load action.
        withFrameNanos {}
        // Checked again because another call may have passed the first check and set the flag
        // while this one was suspended in withFrameNanos.
        if (hasDispatchedInitialOnLoad.value) {
            return
        }
        // Set before dispatching so that any later call sees true and returns, even if
        // dispatchAction throws.
        hasDispatchedInitialOnLoad.value = true
        // rootOnLoadActionId is smart-cast to String here because the guard above excluded null.
        dispatchAction(
            scope = scope,
            routeInstanceId = routeInstanceId,
            containerPackageName = containerPackageName,
            uiModuleId = uiModuleId,
            jsEngine = jsEngine,
            settledDispatchTickets = settledDispatchTickets,
            textInputDispatchQueue = textInputDispatchQueue,
            pendingTreeRerenderJob = pendingTreeRerenderJob,
            nextDispatchTicket = nextDispatchTicket,
            dispatchingCount = dispatchingCount,
            isDispatching = isDispatching,
            executionContextKey = executionContextKey,
            currentLanguage = currentLanguage,
            scriptScreenPath = scriptScreenPath,
            renderResult = renderResult,
            errorMessage = errorMessage,
            fallbackTitle = fallbackTitle,
            script = script,
            isLoading = isLoading,
            actionId = rootOnLoadActionId,
            eventPayload = null,
        )
    }
}
