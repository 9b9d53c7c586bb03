/*
 * Defines a composable row-content lambda that shows the text of the string resource
 * cancel_action. Its RowScope receiver fits button-style content slots.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

internal val ConnectionMenuLambda10: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel_action)) }
