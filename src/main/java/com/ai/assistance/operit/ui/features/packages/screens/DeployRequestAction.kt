/*
 * Records which plugin is waiting for deployment and raises the confirmation dialog flag;
 * deployment is only requested here, not started.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

/** Action để yêu cầu deploy plugin */
class DeployRequestAction(
    private val pluginId: String,
    private val pluginToDeployState: MutableState<String?>,
    private val showConfirmDialogState: MutableState<Boolean>
) {
    operator fun invoke() {
        pluginToDeployState.value = pluginId
        showConfirmDialogState.value = true
    }
}
