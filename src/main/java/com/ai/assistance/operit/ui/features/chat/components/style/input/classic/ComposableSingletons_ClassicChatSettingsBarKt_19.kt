/*
 * Draws the auto-mirrored VolumeUp icon at 20 dp in the primary color, labeled by the
 * auto_read_active string. As an AutoMirrored vector it flips horizontally in right-to-left
 * layouts, and it runs only inside an animated visibility container.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/**
 * The object exposes one field holding one lambda. The description string and the tint are
 * resolved on each composition rather than stored, so a language or theme switch updates them the
 * next time the lambda runs.
 */
@Suppress("ClassName")
internal object ComposableSingletons_ClassicChatSettingsBarKt_19 {
  /**
   * Lambda 6 (Composable): icon shown while auto read is active.
   * Location: ClassicChatSettingsBar.kt:246
   */
  @JvmField
  val lambda19: @Composable AnimatedVisibilityScope.() -> Unit = {
    val contentDescription = stringResource(R.string.auto_read_active)
    Icon(
      imageVector = Icons.AutoMirrored.Rounded.VolumeUp,
      contentDescription = contentDescription,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.primary,
    )
  }
}
