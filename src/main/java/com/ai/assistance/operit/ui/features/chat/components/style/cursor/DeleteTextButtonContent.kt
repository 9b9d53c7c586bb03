/*
 * A composable label for a delete button that renders the localized delete string, read through
 * the held Context, in the theme's error color.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.cursor

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.R

internal class DeleteTextButtonContent(private val context: Context) {
    @Composable operator fun invoke(scope: RowScope) {
        // The color is read from MaterialTheme at composition, so it follows whichever color
        // scheme the surrounding theme provides.
        Text(
        text = context.getString(R.string.delete),
        color = MaterialTheme.colorScheme.error
    )
    }
}
