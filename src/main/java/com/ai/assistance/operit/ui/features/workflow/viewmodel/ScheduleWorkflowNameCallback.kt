/*
 * Singleton String consumer whose invoke ignores the name and returns Unit.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

object ScheduleWorkflowNameCallback : (String) -> Unit {
    override fun invoke(name: String) = Unit
}
