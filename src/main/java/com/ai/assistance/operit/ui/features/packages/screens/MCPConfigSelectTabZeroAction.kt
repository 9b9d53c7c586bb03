/*
 * Sets the shared import tab index to 0, the repository tab, as a click handler.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

internal class MCPConfigSelectTabZeroAction(private val importTabIndex: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        importTabIndex.value = 0
    }
}
