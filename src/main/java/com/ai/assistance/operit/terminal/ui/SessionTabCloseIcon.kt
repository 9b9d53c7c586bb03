/*
 * Composable close icon for a session tab: a gray 12 dp Close glyph whose content description is
 * the localized close-session string, which accessibility services can announce.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.terminal.R

internal class SessionTabCloseIcon(private val context: Context) {
    @Composable
    operator fun invoke() {
        Icon(Icons.Default.Close, context.getString(R.string.close_session), Modifier.size(12.dp), tint = Color.Gray)
    }
}
