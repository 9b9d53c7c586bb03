/*
 * Holds four stateless composable lambdas that each show one Text taken from a string resource for
 * confirming a character card model switch: a message, an action label, a title and a cancel
 * label.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal object `ComposableSingletons$CharacterCardModelBindingSwitchConfirmDialogKt` {
  internal val `lambda$_624531890`: @Composable () -> Unit = {
      Text(
        text = stringResource(R.string.character_card_model_switch_confirm_message),
      )
  }

  /**
   * The RowScope receiver goes unused in the body; it lets the lambda fill slots typed as row
   * content, such as button content.
   */
  internal val `lambda$_1775936058`: @Composable RowScope.() -> Unit = {
      Text(
        text = stringResource(R.string.character_card_model_switch_confirm_action),
      )
  }

  internal val `lambda$2117348045`: @Composable () -> Unit = {
      Text(
        text = stringResource(R.string.character_card_model_switch_confirm_title),
      )
  }

  internal val `lambda$1330238664`: @Composable RowScope.() -> Unit = {
      Text(
        text = stringResource(R.string.cancel),
      )
  }
}
