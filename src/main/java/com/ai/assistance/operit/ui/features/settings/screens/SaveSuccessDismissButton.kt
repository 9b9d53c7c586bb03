/*
 * Wraps a TextButton whose click clears the shared success flag, while the caller supplies the
 * button content.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
private fun SaveSuccessDismissButton(
    showSaveSuccessMessage: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit
) {
    TextButton(
        onClick = remember { { showSaveSuccessMessage.value = false } },
        content = content
    )
}
