/*
 * Callback that accepts a single string and ignores it entirely.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

internal object TriggerWorkflowCallback1 : (String) -> Unit {
    override fun invoke(it: String) { }
}
