/*
 * Builds the delete button's row content: an 18 dp delete icon, an 8 dp gap and a label that shows
 * how many workspaces are selected.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal fun UnboundWorkspaceDeleteButtonContent(
    context: Context,
    selectedWorkspaces: MutableState<Set<String>>
): @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(
        text = context.getString(
            R.string.delete_selected_workspaces,
            selectedWorkspaces.value.size
        )
    )
}
