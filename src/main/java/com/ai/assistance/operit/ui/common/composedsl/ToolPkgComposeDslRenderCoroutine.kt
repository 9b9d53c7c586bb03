/*
 * Captures the arguments of render so a caller can start a render pass with a single call. Unlike
 * the dispatch wrappers, it carries a render mutex and a PackageManager and holds no coroutine
 * scope or ticket state. It shares the same loading, dispatching, error, script and result
 * holders, so a render and a dispatch built over the same state objects act on one screen state.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

/**
 * All values are forwarded unchanged, and the mutable holders are passed by reference, so render
 * writes straight into the caller's state.
 */
internal class ToolPkgComposeDslRenderCoroutine(
    private val renderMutex: Mutex,
    private val textInputDispatchQueue: ComposeDslTextInputDispatchQueue,
    private val containerPackageName: String,
    private val uiModuleId: String,
    private val pendingTreeRerenderJob: MutableState<Job?>,
    private val isLoading: MutableState<Boolean>,
    private val dispatchingCount: MutableState<Int>,
    private val isDispatching: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val script: MutableState<String?>,
    private val packageManager: PackageManager,
    private val scriptScreenPath: MutableState<String?>,
    private val renderResult: MutableState<ToolPkgComposeDslRenderResult?>,
    private val jsEngine: JsEngine,
    private val routeInstanceId: String,
    private val executionContextKey: String,
    private val currentLanguage: String,
    private val fallbackTitle: String?
) {
    /**
     * Lacks the operator modifier, so it must be called as invoke() by name rather than with call
     * syntax. It suspends until render returns.
     */
    suspend fun invoke() {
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
}
