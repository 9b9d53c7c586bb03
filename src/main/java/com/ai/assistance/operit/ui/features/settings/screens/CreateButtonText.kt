/*
 * Supplies the localized create label for a button row. Content is a RowScope extension, so
 * callers must bring an instance into scope with with.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.R

internal class CreateButtonText(
    private val context: Context
) {

    @Composable
    fun RowScope.Content() {
        Text(context.getString(R.string.create))
    }
}
