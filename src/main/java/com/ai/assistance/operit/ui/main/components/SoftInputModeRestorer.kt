/*
 * Result for a Compose DisposableEffect that, when the effect is disposed, sets the host window's
 * soft input mode to the given value. It does nothing if the activity or the mode is null.
 */
package com.ai.assistance.operit.ui.main.components

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class SoftInputModeRestorer(
    private val hostActivity: Activity?,
    private val manifestSoftInputMode: Int?
) : DisposableEffectResult {
    override fun dispose() {
        if (hostActivity == null || manifestSoftInputMode == null) {
            return
        }
        hostActivity.window.setSoftInputMode(manifestSoftInputMode)
    }
}
