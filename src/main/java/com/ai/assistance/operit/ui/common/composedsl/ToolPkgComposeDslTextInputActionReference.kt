/*
 * Builds the callback that text fields call when their value changes, given a field key and the
 * new text. The factory captures the text input dispatch queue, the coroutine scope, the engine,
 * the ticket counter and set, and the state holders. Each call passes them, together with the key
 * and value, to dispatchTextInputAction.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Takes the same shared state as toolPkgComposeDslDispatchActionReference but returns a (String,
 * String) callback. If the same holder and set instances are passed to both factories, both
 * callbacks work on the same ticket counter, ticket set and dispatch flags. String arguments such
 * as currentLanguage are fixed when the callback is built.
 */
fun toolPkgComposeDslTextInputActionReference(
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    scope: CoroutineScope,
    routeInstanceId: String,
    containerPackageName: String,
    uiModuleId: String,
    jsEngine: JsEngine,
    settledDispatchTickets: MutableSet<Long>,
    pendingTreeRerenderJob: MutableState<Job?>,
    nextDispatchTicket: MutableState<Long>,
    dispatchingCount: MutableState<Int>,
    isDispatching: MutableState<Boolean>,
    executionContextKey: String,
    currentLanguage: String,
    scriptScreenPath: MutableState<String>,
    renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    errorMessage: MutableState<String?>,
    fallbackTitle: String,
    script: MutableState<String?>,
    isLoading: MutableState<Boolean>
): (String, String) -> Unit = { key, value ->
    dispatchTextInputAction(
        textInputDispatchQueue = textInputDispatchQueue,
        scope = scope,
        routeInstanceId = routeInstanceId,
        containerPackageName = containerPackageName,
        uiModuleId = uiModuleId,
        jsEngine = jsEngine,
        settledDispatchTickets = settledDispatchTickets,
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
        key = key,
        value = value
    )
}
