/*
 * Turns each string emitted into this flow collector into a toast through the delegate's UI state
 * delegate.
 */
package com.ai.assistance.operit.services.core

import kotlinx.coroutines.flow.FlowCollector

class NonFatalErrorCollector(
    private val delegate: MessageCoordinationDelegate
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        delegate.uiStateDelegate.showToast(value)
    }
}
