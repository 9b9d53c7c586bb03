/*
 * Lays out a Delete icon, a gap and the delete_action text in a row. It uses the same sizes and
 * spacing as the rename layout, so the two look alike when placed side by side.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.R

internal object UserPreferencesSettingsScreenLambda21 {
    @Composable
    fun RowScope.invoke(): Unit {
        // A null content description leaves the meaning to the text label, and the icon is fixed
        // at 16 dp.
        Icon(Icons.Default.Delete, null, Modifier.size(16.dp))
        // Keeps a 6 dp gap, the same as in the rename row.
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.delete_action), fontSize = 14.sp)
    }
}
