/*
 * Sets the shared import tab index to 3, the config JSON tab, as a click handler.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

internal class MCPConfigSelectTabThreeAction(private val importTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        importTabIndex.value = 3
    }
}
