/*
 * Draws the rounded Security icon at 20 dp, tinted primary and labeled by the auto_approve_active
 * string. It serves as animated visibility content, and the surrounding container controls when it
 * shows or hides.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Suppress("ClassName")
internal object ComposableSingletons_ClassicChatSettingsBarKt_18 {
  /**
   * Lambda 5 (Composable): icon shown while auto approve is active.
   * Location: ClassicChatSettingsBar.kt:238
   */
  @JvmField
  val lambda18: @Composable AnimatedVisibilityScope.() -> Unit = {
    val contentDescription = stringResource(R.string.auto_approve_active)
    Icon(
      imageVector = Icons.Rounded.Security,
      contentDescription = contentDescription,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.primary,
    )
  }
}
