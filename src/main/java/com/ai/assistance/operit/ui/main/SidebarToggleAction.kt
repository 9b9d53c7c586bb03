/*
 * Toggles the tablet sidebar's expanded flag in shared state, so two calls restore the original
 * value.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState

class SidebarToggleAction(
    private val isTabletSidebarExpandedDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isTabletSidebarExpandedDelegate.value = !isTabletSidebarExpandedDelegate.value
    }
}
