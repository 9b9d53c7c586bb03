/*
 * Draws a delete icon, a 6dp gap and the localized delete-current-card label as a button's row
 * content. It sets no click behaviour itself.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal class DeleteButtonContent(
    private val context: Context
) {

    @Composable
    fun RowScope.Content() {
        // contentDescription is null because the text beside the icon already names the action.
        Icon(Icons.Filled.Delete, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text(context.getString(R.string.delete_current_character_card))
    }
}
