/*
 * Draws the outlined Block icon at 20 dp, labeled by the disable_latex_description string and
 * tinted with the theme's error color. The error tint marks a turned-off setting, in contrast to
 * the primary-tinted indicators for active features.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Suppress("ClassName")
internal object ComposableSingletons_ClassicChatSettingsBarKt_2 {
  /**
   * Lambda 10 (Composable): icon shown while LaTeX rendering is disabled.
   * Location: ClassicChatSettingsBar.kt:279
   */
  @JvmField
  val lambda2: @Composable AnimatedVisibilityScope.() -> Unit = {
    val contentDescription = stringResource(R.string.disable_latex_description)
    Icon(
      imageVector = Icons.Outlined.Block,
      contentDescription = contentDescription,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.error,
    )
  }
}
