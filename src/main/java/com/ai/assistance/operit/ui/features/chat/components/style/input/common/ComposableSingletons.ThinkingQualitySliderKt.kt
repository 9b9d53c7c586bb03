/*
 * Holds one stateless composable lambda that draws the outlined Info icon at 16 dp, tinted with
 * the theme's onSurfaceVariant color.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

internal object `ComposableSingletons$ThinkingQualitySliderKt` {
  /**
   * Alpha 0.7 fades the tint to 70% opacity, and contentDescription comes from the details string,
   * so accessibility services announce the icon instead of skipping it.
   */
  internal val `lambda$1446232458`: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Outlined.Info,
        contentDescription = stringResource(R.string.details),
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
      )
  }
}
