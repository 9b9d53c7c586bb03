/*
 * Sets the shared import tab index to 2, the remote server tab, as a click handler.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

internal class MCPConfigSelectTabTwoAction(private val importTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        importTabIndex.value = 2
    }
}
