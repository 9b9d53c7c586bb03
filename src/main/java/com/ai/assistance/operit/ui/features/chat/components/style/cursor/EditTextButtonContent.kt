/*
 * A composable label for an edit button that renders the localized edit string, read through the
 * held Context each time it is composed.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.cursor

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.R

internal class EditTextButtonContent(private val context: Context) {
    @Composable operator fun invoke(scope: RowScope) {
        Text(text = context.getString(R.string.edit))
    }
}
