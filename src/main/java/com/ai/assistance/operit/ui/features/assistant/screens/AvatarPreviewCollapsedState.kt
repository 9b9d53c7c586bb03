/*
 * Each invocation creates a new, separate MutableState starting at false, so callers must keep the
 * returned instance themselves.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object AvatarPreviewCollapsedState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
