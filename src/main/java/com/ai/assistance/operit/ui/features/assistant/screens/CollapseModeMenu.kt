/*
 * Callback object that collapses a menu by clearing its shared expanded flag.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

import androidx.compose.runtime.MutableState

class CollapseModeMenu(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}
