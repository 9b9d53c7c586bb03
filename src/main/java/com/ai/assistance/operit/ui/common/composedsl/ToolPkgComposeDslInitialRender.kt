/*
 * Runs the first render of a script-driven screen as a suspending step. It first clears the flag
 * that records whether the initial load event was dispatched. It then hands the render mutex, text
 * input queue, package manager, engine and state holders to render and waits for it to finish.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

/**
 * Must be called from a coroutine. It returns only after render returns, and any exception thrown
 * by render reaches the caller, because nothing here catches it.
 */
suspend fun toolPkgComposeDslInitialRender(
    hasDispatchedInitialOnLoad: MutableState<Boolean>,
    renderMutex: Mutex,
    textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    containerPackageName: String,
    uiModuleId: String,
    pendingTreeRerenderJob: MutableState<Job?>,
    isLoading: MutableState<Boolean>,
    dispatchingCount: MutableState<Int>,
    isDispatching: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    script: MutableState<String?>,
    packageManager: PackageManager,
    scriptScreenPath: MutableState<String>,
    renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    jsEngine: JsEngine,
    routeInstanceId: String,
    executionContextKey: String,
    currentLanguage: String,
    fallbackTitle: String
) {
    // Cleared before render starts, so the flag reads false for the whole render. Render is not
    // handed this holder.
    hasDispatchedInitialOnLoad.value = false
    // Passes packageManager, which the callback factories do not take, and leaves out the
    // coroutine scope and ticket state that they use.
    render(
        renderMutex = renderMutex,
        textInputDispatchQueue = textInputDispatchQueue,
        containerPackageName = containerPackageName,
        uiModuleId = uiModuleId,
        pendingTreeRerenderJob = pendingTreeRerenderJob,
        isLoading = isLoading,
        dispatchingCount = dispatchingCount,
        isDispatching = isDispatching,
        errorMessage = errorMessage,
        script = script,
        packageManager = packageManager,
        scriptScreenPath = scriptScreenPath,
        renderResult = renderResult,
        jsEngine = jsEngine,
        routeInstanceId = routeInstanceId,
        executionContextKey = executionContextKey,
        currentLanguage = currentLanguage,
        fallbackTitle = fallbackTitle
    )
}
