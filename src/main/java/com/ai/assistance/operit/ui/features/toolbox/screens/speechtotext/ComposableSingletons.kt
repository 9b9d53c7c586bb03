/*
 * Holds the composable content for the speech-to-text screen's buttons and usage card as lambdas
 * created once in a singleton object, so every getter call returns the same instance. Three
 * RowScope blocks place a 24dp icon, an 8dp horizontal spacer and a label. The switch-engine block
 * is a label alone. The ColumnScope block lays out three texts in a padded column. The fields are
 * private, so the public getters are the only way to reach them from outside the object.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.speechtotext

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicNone
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

// Shared composable content blocks used by the speech-to-text screen.
internal object `ComposableSingletons$SpeechToTextScreenKt` {
  // Content of the microphone permission request button.
  private val `lambda$205270305`: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.MicNone,
        contentDescription = null,
        modifier = Modifier.size(24.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.request_microphone_permission))
  }

  // Content of the switch-engine button.
  private val `lambda$_1527278499`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.switch_engine))
  }

  // Content of the start-recognition button.
  private val `lambda$1605929272`: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Mic,
        contentDescription = stringResource(R.string.start_recording),
        modifier = Modifier.size(24.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text(
        stringResource(R.string.start_recognition),
        style = MaterialTheme.typography.titleMedium,
    )
  }

  // Content of the stop-recognition button.
  private val `lambda$1538679585`: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Stop,
        contentDescription = stringResource(R.string.stop_recording),
        modifier = Modifier.size(24.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text(
        stringResource(R.string.stop_recognition),
        style = MaterialTheme.typography.titleMedium,
    )
  }

  // Content of the usage instructions card.
  private val `lambda$391714497`: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(16.dp)) {
      // The heading is bold titleMedium, the strongest of the three texts in the card.
      Text(
          stringResource(R.string.usage_instructions),
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleMedium,
      )
      // The two 8dp spacers put even gaps between the three texts, inside the column's 16dp
      // padding on every side.
      Spacer(Modifier.height(8.dp))
      // The usage steps use onSurfaceVariant, so they read as secondary to the heading.
      Text(
          stringResource(R.string.speech_usage_steps),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodyMedium,
      )
      Spacer(Modifier.height(8.dp))
      // The engine note uses the theme's error color in the smaller bodySmall style, setting it
      // apart from the steps above it.
      Text(
          stringResource(R.string.speech_engine_note),
          color = MaterialTheme.colorScheme.error,
          style = MaterialTheme.typography.bodySmall,
      )
    }
  }

  /**
   * Returns the stored field rather than building a new lambda, so the permission button content
   * is the same object on each call.
   */
  public fun `getLambda$205270305$app_release`(): @Composable RowScope.() -> Unit {
    return `lambda$205270305`
  }

  /**
   * Returns the text-only content used for the switch-engine button.
   */
  public fun `getLambda$_1527278499$app_release`(): @Composable RowScope.() -> Unit {
    return `lambda$_1527278499`
  }

  /**
   * Returns the start-recognition content, whose icon has a content description.
   */
  public fun `getLambda$1605929272$app_release`(): @Composable RowScope.() -> Unit {
    return `lambda$1605929272`
  }

  /**
   * Returns the stop-recognition content, which matches the start block's layout with a Stop icon.
   */
  public fun `getLambda$1538679585$app_release`(): @Composable RowScope.() -> Unit {
    return `lambda$1538679585`
  }

  /**
   * Returns the only ColumnScope block here, the content for the usage instructions card.
   */
  public fun `getLambda$391714497$app_release`(): @Composable ColumnScope.() -> Unit {
    return `lambda$391714497`
  }
}
