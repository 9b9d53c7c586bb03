/*
 * Lays out an Edit icon, a gap and the rename_action text in a row. The extension on RowScope
 * places the three pieces side by side in call order, so reordering the calls reorders them on
 * screen.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

internal object UserPreferencesSettingsScreenLambda20 {
    @Composable
    fun RowScope.invoke(): Unit {
        // A null content description marks the 16 dp icon as decorative, so accessibility services
        // read only the text label.
        Icon(Icons.Default.Edit, null, Modifier.size(16.dp))
        // Gives a fixed 6 dp horizontal gap between icon and text.
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.rename_action), fontSize = 14.sp)
    }
}
