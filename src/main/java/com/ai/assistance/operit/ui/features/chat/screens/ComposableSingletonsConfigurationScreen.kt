/*
 * Holds fixed composable pieces for the configuration screen: an invalid-format error, a label, a
 * placeholder and a leading key icon for an API key input, plus icon-and-text content for a custom
 * option. Each is a val on the object, so the same lambda instance is reused on every
 * recomposition. The no-receiver lambdas fit plain slots, and lambda-5 needs a RowScope.
 */
package com.ai.assistance.operit.ui.features.chat.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R

object ComposableSingletonsConfigurationScreen {
  /**
   * Message shown when the entered API key has an invalid format.
   */
  val `lambda-1`: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.config_api_key_invalid_format))
  }

  /**
   * Label and placeholder both use 12sp so they stay small beside the input.
   */
  val `lambda-2`: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.config_api_key_label), fontSize = 12.sp)
  }

  val `lambda-3`: @Composable () -> Unit = @Composable {
    Text(text = stringResource(R.string.config_api_key_placeholder), fontSize = 12.sp)
  }

  val `lambda-4`: @Composable () -> Unit = @Composable {
    // contentDescription reuses the label string, so accessibility services announce this icon as
    // the API key field.
    Icon(
      imageVector = Icons.Default.Key,
      contentDescription = stringResource(R.string.config_api_key_label),
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colorScheme.primary
    )
  }

  /**
   * Icon, 6dp gap and text lay out horizontally in the caller's Row.
   */
  val `lambda-5`: @Composable (RowScope.() -> Unit) = @Composable {
    // contentDescription null marks the icon as decorative, because the text beside it already
    // names the option.
    Icon(
      imageVector = Icons.Default.Tune,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.config_custom), fontSize = 14.sp, fontWeight = FontWeight.Medium)
  }
}
