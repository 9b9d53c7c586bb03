/*
 * Hides the model selector popup by setting its shared flag to false.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.compose.runtime.MutableState

fun CloseModelSelectorPopup(showModelSelectorPopup: MutableState<Boolean>) {
    showModelSelectorPopup.value = false
}
