/*
 * Shows the localized cancel string as a Text; the RowScope receiver means it can only be called
 * inside a Row.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.cursor

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.R

@Composable
internal fun RowScope.SummaryCancelText(context: Context) {
    Text(
        context.getString(R.string.cancel)
    )
}
