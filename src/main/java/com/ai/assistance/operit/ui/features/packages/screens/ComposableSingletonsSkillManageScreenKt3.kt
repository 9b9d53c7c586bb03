/*
 * Defines a row-scoped composable that shows only the publish-new-skill label as text, for a
 * RowScope slot such as button content.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

internal val ComposableSingletonsSkillManageScreenKt3: @Composable RowScope.() -> Unit = {
    Text(
            stringResource(
                    R.string.publish_new_skill
            )
    )
}
