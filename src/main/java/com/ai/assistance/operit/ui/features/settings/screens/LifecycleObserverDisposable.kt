/*
 * Serves as the cleanup result of a Compose disposable effect by detaching the given observer from
 * the owner's lifecycle on dispose.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
