/*
 * Draws the outlined Block icon at 20 dp in the theme's error color, labeled by the
 * disable_user_preference_description string. It runs only as content inside an animated
 * visibility container.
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

/**
 * The lambda is held once here and shared by every caller. The ClassName suppression applies only
 * to the underscore-style object name, and the icon reads its theme color when composed, so a
 * theme change restyles it.
 */
@Suppress("ClassName")
internal object ComposableSingletons_ClassicChatSettingsBarKt_22 {
  /**
   * Lambda 9 (Composable): icon shown while user preferences are disabled.
   * Location: ClassicChatSettingsBar.kt:270
   */
  @JvmField
  val lambda22: @Composable AnimatedVisibilityScope.() -> Unit = {
    val contentDescription = stringResource(R.string.disable_user_preference_description)
    Icon(
      imageVector = Icons.Outlined.Block,
      contentDescription = contentDescription,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.error,
    )
  }
}
