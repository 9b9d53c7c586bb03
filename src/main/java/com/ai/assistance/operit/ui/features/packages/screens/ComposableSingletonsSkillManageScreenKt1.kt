/*
 * Defines a composable that shows only an Add icon. Because there is no visible text, the
 * publish-new-skill string is passed as the icon's content description and serves as its spoken
 * label.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

internal val ComposableSingletonsSkillManageScreenKt1: @Composable () -> Unit = {
    Icon(
            Icons.Default.Add,
            stringResource(
                    R.string.publish_new_skill
            )
    )
}
