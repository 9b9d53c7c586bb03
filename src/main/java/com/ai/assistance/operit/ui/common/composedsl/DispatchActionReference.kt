/*
 * Wraps dispatchAction with its fixed context so UI code can fire an action with just an id and a
 * payload. The constructor takes the same scope, engine, identifiers and shared state holders as
 * DispatchActionAwaitReference, and invoke passes them, plus the two per-call arguments, straight
 * through by name. Instances built over the same holders share ticket numbering, dispatch counts
 * and render state with each other and with the awaiting variant.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslRenderResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Holds references, not snapshots, so changes made elsewhere to any MutableState or to
 * settledDispatchTickets are seen on the next invoke.
 */
internal class DispatchActionReference(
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
     * It is not a suspend function, so it can be called from plain event callbacks. It returns
     * Unit and gives the caller no result from dispatchAction, and actionId must be non-null.
     */
    operator fun invoke(actionId: String, eventPayload: Any?) {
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
                actionId = actionId,
                eventPayload = eventPayload,
        )
    }
}
