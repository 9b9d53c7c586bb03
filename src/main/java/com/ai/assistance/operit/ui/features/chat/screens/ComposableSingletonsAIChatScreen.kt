/*
 * Holds fixed composable lambdas for the AI chat screen: labels for buttons, text for a
 * model-suggestion dialog and a prompt dialog title, and a loading overlay shown while the
 * workspace opens. Each lambda is created once as a val on the object, so callers reuse the same
 * instance on every recomposition. Lambdas with a RowScope receiver match slots that take Row
 * content, and those without a receiver match plain title or text slots. Only lambda-6 refers to
 * another member: it places lambda-5 inside an ElevatedCard.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

object ComposableSingletonsAIChatScreen {
  /**
   * RowScope receiver lets this label be passed directly as Row-scoped content.
   */
  val `lambda-1`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.change_model))
  }

  val `lambda-2`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.ignore))
  }

  /**
   * No receiver, so it fits a plain title slot; lambda-4 supplies the matching message.
   */
  val `lambda-3`: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.model_suggestion_title))
  }

  val `lambda-4`: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.model_suggestion_message))
  }

  /**
   * ColumnScope receiver matches the content parameter of the ElevatedCard in lambda-6. The
   * spinner, title and hint are stacked and centred.
   */
  val `lambda-5`: @Composable (ColumnScope.() -> Unit) = @Composable {
    Column(
      modifier =
              Modifier.padding(
                      horizontal = 24.dp,
                      vertical = 20.dp
                      ),
      verticalArrangement =
              Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // Indeterminate spinner, because no progress value is passed.
      CircularProgressIndicator()
      Text(
              text = stringResource(R.string.workspace_opening),
              style = MaterialTheme.typography.titleMedium
      )
      // Secondary hint under the title, toned down with onSurfaceVariant.
      Text(
              text = stringResource(R.string.workspace_opening_hint),
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.bodyMedium
      )
    }
  }

  /**
   * AnimatedVisibilityScope receiver lets this be passed as AnimatedVisibility content, so the
   * whole overlay can animate in and out.
   */
  val `lambda-6`: @Composable (AnimatedVisibilityScope.() -> Unit) = @Composable {
    // remember keeps one interaction source across recompositions. With indication null, taps on
    // the overlay show no ripple. The surface colour at 0.7 alpha leaves the screen beneath partly
    // visible.
    val interactionSource = remember { MutableInteractionSource() }
    // Dimmed overlay that swallows clicks while the card is shown
    Box(
      modifier =
              Modifier.fillMaxSize()
                      .background(
                              color =
                                      MaterialTheme.colorScheme.surface.copy(
                                              alpha = 0.7F
                                      )
                              )
                      .clickable(
                              interactionSource = interactionSource,
                              indication = null
                      ) {},
      contentAlignment = Alignment.Center
    ) { ElevatedCard(content = `lambda-5`) }
  }

  val `lambda-7`: @Composable (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.ok))
  }

  /**
   * Title slot for a prompt dialog.
   */
  val `lambda-8`: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.dialog_title_prompt))
  }
}
