/*
 * Holds fixed composable lambdas that draw localized text for the theme settings. These cover the
 * system and custom font choices, the pick and clear buttons for a font file and a bubble image,
 * and a preview of a user message. Each is a val in an object, so every caller reuses one lambda
 * instance rather than building a new one.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

// Shared composable lambdas used by the core theme settings sections.
internal object `ComposableSingletons$ThemeSettingsCoreSectionsKt` {
  internal val `lambda$_1163333969`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.system_font))
  }

  internal val `lambda$_1526768794`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.custom_font_file))
  }

  /**
   * The RowScope receiver lets this be passed as row content, such as a button's content slot,
   * though it uses no RowScope members.
   */
  internal val `lambda$_772048753`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.select_font_file))
  }

  internal val `lambda$_495745722`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.clear_font))
  }

  internal val `lambda$_1949966620`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.chat_style_bubble_pick_image))
  }

  internal val `lambda$_5165669`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(id = R.string.chat_style_bubble_clear_image))
  }

  /**
   * The onPrimaryContainer color assumes a primaryContainer background behind it, and the 12dp
   * padding gives the surrounding bubble its inner inset.
   */
  internal val `lambda$_800471143`: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.chat_style_preview_user_message),
        modifier = Modifier.padding(12.dp),
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        style = MaterialTheme.typography.bodyMedium)
  }
}
