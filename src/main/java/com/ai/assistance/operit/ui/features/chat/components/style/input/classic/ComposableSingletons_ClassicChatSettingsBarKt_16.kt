/*
 * Draws the TipsAndUpdates icon at 20 dp, tinted with the theme's primary color and labeled by the
 * thinking_guidance_active string. Its AnimatedVisibilityScope receiver means it can only run as
 * the content of an animated visibility container, which decides when it appears.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TipsAndUpdates
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Suppress("ClassName")
internal object ComposableSingletons_ClassicChatSettingsBarKt_16 {
  /**
   * Lambda 3 (Composable): icon shown while thinking guidance is active.
   * Location: ClassicChatSettingsBar.kt:222
   */
  @JvmField
  val lambda16: @Composable AnimatedVisibilityScope.() -> Unit = {
    val contentDescription = stringResource(R.string.thinking_guidance_active)
    Icon(
      imageVector = Icons.Rounded.TipsAndUpdates,
      contentDescription = contentDescription,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.primary,
    )
  }
}
