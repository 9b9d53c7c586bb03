/*
 * A Compose disposal result that removes the given observer from the update manager's status
 * stream when the effect is disposed.
 */
package com.ai.assistance.operit.ui.features.about.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Observer

import com.ai.assistance.operit.data.updates.UpdateManager

class UpdateStatusObserverDisposable(
    private val updateManager: UpdateManager,
    private val observer: Observer<Any?>
) : DisposableEffectResult {
    override fun dispose() {
        updateManager.updateStatus.removeObserver(observer)
    }
}
