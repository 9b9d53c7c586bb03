/*
 * Sets the shared import tab index to 1, the zip file tab, as a click handler.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

internal class MCPConfigSelectTabOneAction(private val importTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        importTabIndex.value = 1
    }
}
