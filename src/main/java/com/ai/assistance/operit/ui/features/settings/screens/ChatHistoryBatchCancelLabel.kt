/*
 * Provides text-only content for the cancel-selection button, looked up from the context's string
 * resources on each composition.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.R

internal class ChatHistoryBatchCancelLabel(
        private val context: Context
) {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = context.getString(R.string.cancel_selection))
    }
}
