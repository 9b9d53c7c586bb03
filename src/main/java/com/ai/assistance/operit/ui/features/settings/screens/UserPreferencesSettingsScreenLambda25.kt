/*
 * Renders the save_changes string at 14 sp in bold inside a row.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

internal object UserPreferencesSettingsScreenLambda25 {
    /**
     * The bold weight sets this label apart from the other plain 13 and 14 sp labels.
     */
    @Composable
    fun RowScope.invoke(): Unit = Text(stringResource(R.string.save_changes), fontSize = 14.sp, fontWeight = FontWeight.Bold)
}
