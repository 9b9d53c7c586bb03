/*
 * Shows a localized snackbar saying the quick plugin creator requirement is empty, and suspends
 * until that snackbar call returns.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.ai.assistance.operit.R

internal suspend fun showQuickPluginRequirementEmpty(
    snackbarHostState: SnackbarHostState,
    context: Context
) = snackbarHostState.showSnackbar(
    context.getString(R.string.quick_plugin_creator_requirement_empty)
)
