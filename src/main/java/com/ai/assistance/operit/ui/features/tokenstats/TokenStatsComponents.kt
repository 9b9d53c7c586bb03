package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.ai.assistance.operit.R

/**
 * Draws nothing. A top-level val is created once, so every caller passes the same instance for an
 * empty RowScope slot.
 */
private val emptyRowScopeLambda: @Composable RowScope.() -> Unit = {}

private val filterAllModelsLabel: @Composable () -> Unit = {
    Text(
        stringResource(R.string.token_stats_filter_all_models),
        fontWeight = FontWeight.Bold
    )
}

/**
 * The RowScope receiver lets this fill a button's content slot. labelSmall keeps the reset action
 * smaller than its surrounding text.
 */
private val resetToDefaultLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.reset_to_default),
        style = MaterialTheme.typography.labelSmall
    )
}
