/*
 * Click handler that inverts the avatar preview collapsed flag, so each click switches between
 * collapsed and expanded.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState

class ToggleAvatarPreviewAction(
    private val isAvatarPreviewCollapsedState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isAvatarPreviewCollapsedState.value = !isAvatarPreviewCollapsedState.value
    }
}
