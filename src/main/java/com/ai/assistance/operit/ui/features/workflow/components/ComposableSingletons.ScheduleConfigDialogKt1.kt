/*
 * Supplies a single shared confirm-label lambda for a schedule configuration dialog.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/**
 * Top-level val, so every read returns the same row-scoped lambda.
 */
internal val ScheduleConfigDialogKt1: @Composable RowScope.() -> Unit = @Composable {
    Text(stringResource(R.string.confirm))
}
