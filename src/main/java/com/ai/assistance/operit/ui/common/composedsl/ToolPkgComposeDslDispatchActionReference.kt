/*
 * Builds the callback that UI elements call to send an action, given as an action id and an
 * optional payload of any type, to the script-driven screen. The factory captures the coroutine
 * scope, the JS engine, the ticket counter and set, and the MutableState holders for render
 * output, errors and loading flags. It returns a lambda that passes all of them to dispatchAction
 * on every call.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * The MutableState and MutableSet arguments are captured as shared holders, so each call sees
 * whatever they hold at that moment. The plain String arguments, such as currentLanguage and
 * executionContextKey, are fixed when this factory runs, so a changed value needs a newly built
 * callback.
 */
fun toolPkgComposeDslDispatchActionReference(
    scope: CoroutineScope,
    routeInstanceId: String,
    containerPackageName: String,
    uiModuleId: String,
    jsEngine: JsEngine,
    settledDispatchTickets: MutableSet<Long>,
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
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
): (String, Any?) -> Unit = { action, payload ->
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
        actionId = action,
        eventPayload = payload
    )
}
