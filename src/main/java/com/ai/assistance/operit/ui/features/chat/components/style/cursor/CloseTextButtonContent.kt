/*
 * A composable label for a close button: invoking it inside a row scope renders the localized
 * close string, read through the held Context on each composition.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.cursor

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.R

internal class CloseTextButtonContent(private val context: Context) {
    @Composable operator fun invoke(scope: RowScope) {
        Text(text = context.getString(R.string.close))
    }
}
