/*
 * Renders the string resource create_and_configure as 13 sp text; the RowScope receiver means it
 * can only be called as content of a Row-based layout.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

internal object UserPreferencesSettingsScreenLambda2 {
    @Composable
    fun RowScope.invoke(): Unit = Text(stringResource(R.string.create_and_configure), fontSize = 13.sp)
}
