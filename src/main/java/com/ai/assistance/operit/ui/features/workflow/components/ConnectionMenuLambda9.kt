/*
 * Defines a composable row-content lambda that shows the text of the string resource confirm. Its
 * RowScope receiver fits button-style content slots.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

internal val ConnectionMenuLambda9: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.confirm)) }
