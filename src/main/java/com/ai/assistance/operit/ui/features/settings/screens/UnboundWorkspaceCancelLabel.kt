/*
 * Returns the cancel button's row content as a composable lambda whose label is read from the
 * given Context's string resources on each composition.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.R

internal fun UnboundWorkspaceCancelLabel(
    context: Context
): @Composable RowScope.() -> Unit = {
    Text(text = context.getString(R.string.cancel))
}
