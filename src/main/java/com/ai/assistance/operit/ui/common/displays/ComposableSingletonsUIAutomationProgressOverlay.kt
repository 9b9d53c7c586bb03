/*
 * Holds one reusable composable that draws a 20 dp close icon, kept in an object so the lambda is
 * built once and shared.
 */
package com.ai.assistance.operit.ui.common.displays

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

object `ComposableSingletons$UIAutomationProgressOverlayKt` {
  /**
   * No tint is passed, so the icon takes the content color of wherever it is placed.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.common_cancel),
      modifier = Modifier.size(20.dp)
    )
  }
}
