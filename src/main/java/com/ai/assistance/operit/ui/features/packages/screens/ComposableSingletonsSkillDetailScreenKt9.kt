/*
 * Defines a row-scoped composable that shows an indeterminate progress spinner, an 8 dp gap, and
 * then the installing label.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/**
 * The spinner is 18 dp, the same size as the check icon in the installed row. It uses
 * onPrimaryContainer, the scheme colour for content on primaryContainer surfaces, with a 2 dp
 * stroke.
 */
internal val ComposableSingletonsSkillDetailScreenKt9: @Composable RowScope.() -> Unit = {
    CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            strokeWidth = 2.dp
    )
    Spacer(Modifier.width(8.dp))
    Text(
            stringResource(
                    R.string.installing_progress
            )
    )
}
