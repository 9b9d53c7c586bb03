/*
 * Selection-change callback object that discards every Boolean it receives.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

object WorkflowCardNoOpSelectionChange : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // 不执行任何操作
    }
}
