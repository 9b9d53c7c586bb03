/*
 * Zero-argument callback that opens the memory folder dialog by setting its Compose flag to true;
 * it never resets it.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import androidx.compose.runtime.MutableState

class AIChatScreenKt_AIChatScreen_29_1_2_35_1 internal constructor(private val showMemoryFolderDialog: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showMemoryFolderDialog.value = true
    }
}
