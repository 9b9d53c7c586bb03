/*
 * Builds row-scoped Compose content showing the go_clear string, resolved from the captured
 * context each time it composes.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ai.assistance.operit.R

internal fun personaCardGenerationScreenLambda10B(
    context: Context
): @Composable RowScope.() -> Unit = {
    Text(text = context.getString(R.string.go_clear))
}
