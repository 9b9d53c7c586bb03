/*
 * Adapts the launcher into a no-argument click callback that launches it with a null input on
 * every call.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class AddSafLauncherAction(private val addSafLauncher: ManagedActivityResultLauncher<Uri?, Uri?>) : () -> Unit {
    override fun invoke() {
        addSafLauncher.launch(null)
    }
}
