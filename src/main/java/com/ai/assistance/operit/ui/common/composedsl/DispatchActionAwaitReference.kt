/*
 * Bundles every argument that dispatchActionAwait needs except the action id and the event
 * payload, so a caller can hold one object and later await a dispatch by calling it like a
 * function. The constructor captures the coroutine scope, the engine, the identifiers and the
 * shared MutableState holders, and invoke adds the two per-call values and forwards everything by
 * name. The holders are stored as references, so every dispatch through the same instance reads
 * and writes the same ticket counter, dispatching flags, render result and error state.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Fields match dispatchActionAwait's parameters one for one. The String values stay fixed for the
 * life of the instance, while the MutableState and MutableSet values are live and may change
 * between calls.
 */
internal class DispatchActionAwaitReference(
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
    /**
     * Suspends until dispatchActionAwait finishes and returns its result unchanged; actionId may
     * be null here, unlike in DispatchActionReference.
     */
    suspend operator fun invoke(actionId: String?, eventPayload: Any?) =
        dispatchActionAwait(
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
                eventPayload = eventPayload,
        )
}
