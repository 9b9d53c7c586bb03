/*
 * Composable label for a cancel button that shows the localized cancel string in white text, read
 * through the Context supplied at construction.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ai.assistance.operit.terminal.R

internal class CancelButtonLabel(private val context: Context) {
    @Composable
    operator fun invoke(it: RowScope) {
        Text(text = context.getString(R.string.cancel), color = Color.White)
    }
}
