/*
 * Runs setRootExecutionModeForceLibsu in a coroutine launched on the given scope, then raises the
 * shared success flag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 点击：将 Root 执行模式设为 FORCE_LIBSU */
internal class SetRootModeLibsuClick(
        private val scope: CoroutineScope,
        private val showSaveSuccessMessage: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            setRootExecutionModeForceLibsu()
            // Reached only if the mode call returns without throwing.
            showSaveSuccessMessage.value = true
        }
    }
}
