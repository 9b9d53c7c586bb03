/*
 * Produces a no-argument callback that flushes pending text input syncs and rerenders the script
 * screen. The factory captures the text input queue, the render mutex, the engine and the state
 * holders once. Every invocation then calls flushTextInputSyncsAndRerender with those same
 * objects.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

/**
 * Unlike the dispatch callbacks, this one takes renderMutex and takes no ticket counter, ticket
 * set or dispatchingCount. The String arguments are copied into the closure when it is created,
 * while the MutableState holders stay shared with the caller.
 */
fun toolPkgComposeDslFlushTextInputReference(
    scope: CoroutineScope,
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    pendingTreeRerenderJob: MutableState<Job?>,
    renderMutex: Mutex,
    jsEngine: JsEngine,
    containerPackageName: String,
    uiModuleId: String,
    routeInstanceId: String,
    executionContextKey: String,
    currentLanguage: String,
    scriptScreenPath: MutableState<String>,
    renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    errorMessage: MutableState<String?>,
    fallbackTitle: String,
    script: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    isDispatching: MutableState<Boolean>
): () -> Unit = {
    flushTextInputSyncsAndRerender(
        scope = scope,
        textInputDispatchQueue = textInputDispatchQueue,
        pendingTreeRerenderJob = pendingTreeRerenderJob,
        renderMutex = renderMutex,
        jsEngine = jsEngine,
        containerPackageName = containerPackageName,
        uiModuleId = uiModuleId,
        routeInstanceId = routeInstanceId,
        executionContextKey = executionContextKey,
        currentLanguage = currentLanguage,
        scriptScreenPath = scriptScreenPath,
        renderResult = renderResult,
        errorMessage = errorMessage,
        fallbackTitle = fallbackTitle,
        script = script,
        isLoading = isLoading,
        isDispatching = isDispatching
    )
}
