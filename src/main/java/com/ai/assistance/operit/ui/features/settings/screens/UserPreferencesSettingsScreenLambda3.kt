/*
 * Renders the cancel_action string as 13 sp text inside a row, the same size as
 * create_and_configure.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

internal object UserPreferencesSettingsScreenLambda3 {
    @Composable
    fun RowScope.invoke(): Unit = Text(stringResource(R.string.cancel_action), fontSize = 13.sp)
}
