/*
 * Turns writes to the shared selected-item state into a plain function, so readers of that state
 * recompose after each write.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.ui.common.NavItem

class SelectedItemSetter(
    private val selectedItemDelegate: MutableState<NavItem>
) : (NavItem) -> Unit {
    override fun invoke(item: NavItem) {
        selectedItemDelegate.value = item
    }
}
