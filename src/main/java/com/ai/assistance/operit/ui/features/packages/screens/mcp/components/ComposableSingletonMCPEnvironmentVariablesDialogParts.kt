/*
 * Three fixed composable lambdas, each rendering one string resource as Text: the environment
 * variables heading, the variable name label and the variable value label. Being top-level vals,
 * each is created once, and the same instance is passed on every recomposition.
 */
package com.ai.assistance.operit.ui.features.packages.screens.mcp.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

// The fixed texts `ComposableSingletons$MCPEnvironmentVariablesDialogKt` (lambda_1..3) holds.

internal val ComposableSingletonMCPEnvironmentVariablesDialog1: @Composable () -> Unit = {
    Text(stringResource(R.string.mcp_manage_env_variables))
}

internal val ComposableSingletonMCPEnvironmentVariablesDialog2: @Composable () -> Unit = {
    Text(stringResource(R.string.mcp_variable_name_label))
}

internal val ComposableSingletonMCPEnvironmentVariablesDialog3: @Composable () -> Unit = {
    Text(stringResource(R.string.mcp_variable_value_label))
}
