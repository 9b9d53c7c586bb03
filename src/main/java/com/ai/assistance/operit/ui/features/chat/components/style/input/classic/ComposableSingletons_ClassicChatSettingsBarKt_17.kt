/*
 * Draws the outlined Hub icon at 20 dp in the theme's primary color, labeled by the
 * ai_planning_active string. It runs only as content of an animated visibility container, because
 * its receiver is AnimatedVisibilityScope.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/**
 * Every caller gets the same lambda instance from this field. The ClassName suppression only
 * quiets the naming warning about the underscores in the object's name; it does not change what
 * the object does.
 */
@Suppress("ClassName")
internal object ComposableSingletons_ClassicChatSettingsBarKt_17 {
  /**
   * Lambda 4 (Composable): icon shown while AI planning is active.
   * Location: ClassicChatSettingsBar.kt:230
   */
  @JvmField
  val lambda17: @Composable AnimatedVisibilityScope.() -> Unit = {
    val contentDescription = stringResource(R.string.ai_planning_active)
    Icon(
      imageVector = Icons.Outlined.Hub,
      contentDescription = contentDescription,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.primary,
    )
  }
}
