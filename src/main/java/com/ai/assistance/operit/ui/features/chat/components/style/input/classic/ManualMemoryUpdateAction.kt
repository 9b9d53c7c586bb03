/*
 * Runs the supplied manual memory update callback and then hides the menu.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.runtime.MutableState

internal class ManualMemoryUpdateAction(
    private val onManualMemoryUpdate: () -> Unit,
    private val showMenu: MutableState<Boolean>
) {
    operator fun invoke() {
        onManualMemoryUpdate()
        // If the callback throws, this line is skipped and the menu stays open.
        showMenu.value = false
    }
}
