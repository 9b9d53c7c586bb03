/*
 * Removes the given Shizuku state listener from ShizukuAuthorizer when this leaves composition.
 */
package com.ai.assistance.operit.ui.features.demo.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.ai.assistance.operit.core.tools.system.ShizukuAuthorizer

@Composable
fun ShizukuListenerDisposable(shizukuListener: () -> Unit) {
    // Keyed on the listener, so passing a new lambda instance disposes the old effect and removes
    // the old listener.
    DisposableEffect(shizukuListener) {
        onDispose { ShizukuAuthorizer.removeStateChangeListener(shizukuListener) }
    }
}
