/*
 * Defines a row-scoped composable that draws an 18 dp check icon, an 8 dp gap and the installed
 * label. It must be called where a RowScope receiver exists, such as a Row or a button's content.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/**
 * The icon passes a null content description, so the text beside it is what screen readers
 * announce.
 */
internal val ComposableSingletonsSkillDetailScreenKt8: @Composable RowScope.() -> Unit = {
    Icon(
            Icons.Default.Check,
            null,
            Modifier.size(18.dp)
    )
    Spacer(Modifier.width(8.dp))
    Text(
            stringResource(
                    R.string.installed
            )
    )
}
