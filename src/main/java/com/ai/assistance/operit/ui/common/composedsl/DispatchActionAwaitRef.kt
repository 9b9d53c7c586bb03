/*
 * Wraps a fixed set of screen state and collaborators so that a caller can dispatch an action and
 * wait for its result by giving only an action id and a payload. The state holders are passed as
 * MutableState objects and a mutable set, not as their current values. Each call therefore hands
 * the callee the live holders, and any writes the callee makes are seen by everything else that
 * holds them.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The String fields stay fixed for the life of an instance, while the MutableState fields may hold
 * different values from one call to the next.
 */
private class DispatchActionAwaitRef(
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
    private val fallbackTitle: String,
    private val script: MutableState<String?>,
    private val isLoading: MutableState<Boolean>
) {
    /**
     * Suspends until the awaited dispatch returns, then hands back its result unchanged, which may
     * be null.
     */
    suspend operator fun invoke(actionId: String, payload: Any?): Any? {
        return ToolPkgComposeDslToolScreen.dispatchActionAwait(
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
            actionId = actionId,
            payload = payload
        )
    }
}
