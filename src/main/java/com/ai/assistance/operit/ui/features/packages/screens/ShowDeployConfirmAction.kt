/*
 * A no-argument callback that marks one plugin for deployment and raises a confirmation flag by
 * writing two caller-owned Compose states.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

internal class ShowDeployConfirmAction(
        private val pluginId: String,
        private val pluginToDeployDelegate: MutableState<String?>,
        private val showConfirmDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        pluginToDeploy = pluginId
        showConfirmDialog = true
    }

    /**
     * These properties forward reads and writes straight to the passed states, so whoever holds
     * them sees each change.
     */
    private var pluginToDeploy: String?
        get() = pluginToDeployDelegate.value
        set(value) {
            pluginToDeployDelegate.value = value
        }

    private var showConfirmDialog: Boolean
        get() = showConfirmDialogDelegate.value
        set(value) {
            showConfirmDialogDelegate.value = value
        }
}
