/*
 * Renders the outlined Block icon at 20 dp, error-tinted and labeled by the disable_stream_output
 * string. Its AnimatedVisibilityScope receiver restricts where it can be called.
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
internal object ComposableSingletons_ClassicChatSettingsBarKt_21 {
  /**
   * Lambda 8 (Composable): icon shown while stream output is disabled.
   * Location: ClassicChatSettingsBar.kt:262
   */
  @JvmField
  val lambda21: @Composable AnimatedVisibilityScope.() -> Unit = {
    val contentDescription = stringResource(R.string.disable_stream_output)
    Icon(
      imageVector = Icons.Outlined.Block,
      contentDescription = contentDescription,
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.error,
    )
  }
}
