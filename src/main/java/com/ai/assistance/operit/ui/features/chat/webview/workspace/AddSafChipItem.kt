/*
 * Renders a "+" chip with the Add icon and an empty path that is never shown as selected; clicking
 * it starts the injected activity-result launcher through AddSafLauncherAction.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable

internal class AddSafChipItem(
    private val addSafLauncher: ManagedActivityResultLauncher<Uri?, Uri?>
) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        // The false argument is the selection flag, so this chip never takes part in path
        // highlighting.
        QuickPathChip(
            QuickPathEntry("+", "", Icons.Default.Add),
            false,
            AddSafLauncherAction(addSafLauncher)
        )
    }
}
