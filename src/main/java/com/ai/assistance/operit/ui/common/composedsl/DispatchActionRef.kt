/*
 * Holds the same screen state and collaborators as the awaiting dispatch wrapper, but offers a
 * fire-and-forget call. Invoke takes an action id and a payload, forwards them with every captured
 * value to the dispatch routine, and returns nothing. The state holders are passed as MutableState
 * objects and a mutable set, so the callee works on the live holders shared with the rest of the
 * screen. Whatever it writes to them is visible to every other holder.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Only the String fields are fixed per instance; values written into the MutableState fields
 * between calls reach the callee without rebuilding the instance.
 */
private class DispatchActionRef(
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
     * This is not a suspend function, so it can be called from code outside a coroutine; any
     * result of the dispatch is discarded.
     */
    operator fun invoke(actionId: String, payload: Any?) {
        ToolPkgComposeDslToolScreen.dispatchAction(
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
