/*
 * Defines a row-scoped composable for an edit action: an 18 dp Edit icon, a 6 dp gap, and then the
 * edit label.
 */
package com.ai.assistance.operit.ui.features.packages.screens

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
import com.ai.assistance.operit.R

/**
 * The icon's content description is null, so the adjacent edit text is the only label announced
 * for this action.
 */
internal val ComposableSingletonsSkillManageScreenKt4: @Composable RowScope.() -> Unit = {
    Icon(
            Icons.Default.Edit,
            null,
            Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
            stringResource(
                    R.string.edit
            )
    )
}
