/*
 * Holds fixed composable lambdas for the font and avatar settings. They supply the global user
 * name field's label and placeholder text, clear and save icons, and minus and plus icons for
 * changing the avatar corner. Every icon carries a localized content description, so assistive
 * tools can name a control that shows no text. As vals in an object, each lambda is created once
 * and shared.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

// Shared composable lambdas used by the font and avatar settings sections.
internal object `ComposableSingletons$ThemeSettingsFontAvatarSectionsKt` {
  internal val `lambda$_1406578301`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.global_user_name_label))
  }

  internal val `lambda$335263394`: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.global_user_name_placeholder))
  }

  /**
   * Shows only an icon, so the content description is the control's sole readable name.
   */
  internal val `lambda$996822471`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = stringResource(id = R.string.clear_action))
  }

  internal val `lambda$_1641486626`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Save,
        contentDescription = stringResource(id = R.string.save_action))
  }

  /**
   * Together with the Add lambda below, this forms a decrease and increase pair. The RowScope
   * receiver fits a button's content slot.
   */
  internal val `lambda$_1160909043`: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Remove,
        contentDescription = stringResource(id = R.string.avatar_corner_decrease))
  }

  internal val `lambda$1769734660`: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = stringResource(id = R.string.avatar_corner_increase))
  }
}
