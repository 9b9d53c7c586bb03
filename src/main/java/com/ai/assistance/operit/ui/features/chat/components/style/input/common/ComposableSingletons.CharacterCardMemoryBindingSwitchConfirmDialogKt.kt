/*
 * Keeps four stateless composable lambdas, each drawing one Text from a string resource for the
 * character card memory switch confirmation: a message, an action label, a title and a cancel
 * label.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal object `ComposableSingletons$CharacterCardMemoryBindingSwitchConfirmDialogKt` {
  /**
   * It is created once and reused, and stringResource resolves the text on each composition, so
   * the shown text follows the current configuration.
   */
  internal val `lambda$51922020`: @Composable () -> Unit = {
      Text(
        text = stringResource(R.string.character_card_memory_switch_confirm_message),
      )
  }

  /**
   * The RowScope receiver is not used in the body; it only lets this lambda fill slots typed as
   * row content.
   */
  internal val `lambda$1654078940`: @Composable RowScope.() -> Unit = {
      Text(
        text = stringResource(R.string.character_card_memory_switch_confirm_action),
      )
  }

  internal val `lambda$_2111380189`: @Composable () -> Unit = {
      Text(
        text = stringResource(R.string.character_card_memory_switch_confirm_title),
      )
  }

  internal val `lambda$1685716062`: @Composable RowScope.() -> Unit = {
      Text(
        text = stringResource(R.string.cancel),
      )
  }
}
