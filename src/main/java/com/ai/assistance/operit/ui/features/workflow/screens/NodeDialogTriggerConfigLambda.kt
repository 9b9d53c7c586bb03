/*
 * Text-change callback storing the raw trigger configuration string in shared state, without
 * parsing or validating it.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

internal class NodeDialogTriggerConfigLambda(
    private val triggerConfig: MutableState<String>
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        triggerConfig.value = it
    }
}
