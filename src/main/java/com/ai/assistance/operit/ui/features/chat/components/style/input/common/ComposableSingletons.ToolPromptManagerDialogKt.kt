/*
 * Holds two stateless composable lambdas for the tool prompt manager dialog: a bold 16 sp title
 * text and a close label.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R

internal object `ComposableSingletons$ToolPromptManagerDialogKt` {
  internal val `lambda$_1469604179`: @Composable () -> Unit = {
      Text(
        text = stringResource(R.string.tool_prompt_manager_title),
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
      )
  }

  /**
   * It takes a RowScope receiver that its body does not use, so it fits a row-typed content slot,
   * and the label comes from the shared common_close string.
   */
  internal val `lambda$738331412`: @Composable RowScope.() -> Unit = {
      Text(
        text = stringResource(R.string.common_close),
      )
  }
}
