/*
 * Shows the outlined Block icon at 20 dp in the error color, with the tools_disabled string as its
 * accessibility label. It is shown as content of an animated visibility container.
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
 * This object shares the same icon, size and tint as the other Block indicators and differs from
 * them only in its label string. Changing that shared look therefore means editing each of these
 * objects separately.
 */
@Suppress("ClassName")
internal object ComposableSingletons_ClassicChatSettingsBarKt_20 {
  /**
   * Lambda 7 (Composable): icon shown while tools are disabled.
   * Location: ClassicChatSettingsBar.kt:254
   */
  @JvmField
  val lambda20: @Composable AnimatedVisibilityScope.() -> Unit = {
    val contentDescription = stringResource(R.string.tools_disabled)
    Icon(
      imageVector = Icons.Outlined.Block,
      contentDescription = contentDescription,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.error,
    )
  }
}
