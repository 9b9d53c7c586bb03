/*
 * Toggles the action-type expanded flag; the passed Boolean is ignored and the current state is
 * negated instead.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

internal class NodeDialogActionExpandToggleLambda(
    private val actionTypeExpanded: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override operator fun invoke(it: Boolean) {
        actionTypeExpanded.value = !actionTypeExpanded.value
    }
}
