/*
 * Lays out an Assistant icon, a gap and the config_wizard text in a row. The gap here is 4 dp,
 * narrower than the 6 dp used by the rename and delete rows, so this label sits closer to its
 * icon.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assistant
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

internal object UserPreferencesSettingsScreenLambda24 {
    @Composable
    fun RowScope.invoke(): Unit {
        // A null content description makes the 16 dp icon decorative, so screen readers announce
        // only the label.
        Icon(Icons.Default.Assistant, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.config_wizard), fontSize = 14.sp)
    }
}
