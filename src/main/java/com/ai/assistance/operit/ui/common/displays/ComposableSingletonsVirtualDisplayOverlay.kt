/*
 * Supplies sixteen prebuilt composable icon lambdas, each drawing one Material icon whose
 * accessibility label is looked up through stringResource when it is composed. They fall into
 * three kinds: 18 dp white icons for minimize, fullscreen and close; 32 dp untinted icons for the
 * same actions; and one 18 dp close icon for stopping automation. Because they are vals on an
 * object, each lambda is created once and every read returns that same instance. The lambdas share
 * no state and need no call order.
 */
package com.ai.assistance.operit.ui.common.displays

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.outlined.Minimize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

object `ComposableSingletons$VirtualDisplayOverlayKt` {
  /**
   * The tint is a fixed white rather than a theme color, so this icon looks the same under any
   * color scheme.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Minimize,
      contentDescription = stringResource(R.string.vd_overlay_a11y_minimize),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  /**
   * Uses the FullscreenExit glyph with the exit label, whereas lambda_11 uses the Fullscreen glyph
   * with the toggle label.
   */
  internal val lambda_2: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.FullscreenExit,
      contentDescription = stringResource(R.string.vd_overlay_a11y_exit_fullscreen),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  internal val lambda_3: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.vd_overlay_a11y_close),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  /**
   * The 32 dp icons omit tint, so they take the surrounding content color, and this minimize label
   * names minimizing to a ball rather than the plain minimize label of lambda_1.
   */
  internal val lambda_4: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Minimize,
      contentDescription = stringResource(R.string.vd_overlay_a11y_minimize_to_ball),
      modifier = Modifier.size(32.dp)
    )
  }
  /**
   * The label describes a toggle, but the glyph is always Fullscreen and does not change with any
   * state.
   */
  internal val lambda_5: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Fullscreen,
      contentDescription = stringResource(R.string.vd_overlay_a11y_toggle_fullscreen),
      modifier = Modifier.size(32.dp)
    )
  }
  internal val lambda_6: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.vd_overlay_a11y_close),
      modifier = Modifier.size(32.dp)
    )
  }
  /**
   * Lambdas 7 to 9 match lambdas 1 to 3 in glyph, label, size and tint, but are separate
   * instances, so they are not equal by reference.
   */
  internal val lambda_7: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Minimize,
      contentDescription = stringResource(R.string.vd_overlay_a11y_minimize),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  internal val lambda_8: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.FullscreenExit,
      contentDescription = stringResource(R.string.vd_overlay_a11y_exit_fullscreen),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  internal val lambda_9: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.vd_overlay_a11y_close),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  /**
   * Lambdas 10 to 12 repeat the 18 dp white set; they differ from 1 to 3 only in that lambda_11
   * shows the Fullscreen glyph with the toggle label.
   */
  internal val lambda_10: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Minimize,
      contentDescription = stringResource(R.string.vd_overlay_a11y_minimize),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  internal val lambda_11: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Fullscreen,
      contentDescription = stringResource(R.string.vd_overlay_a11y_toggle_fullscreen),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  internal val lambda_12: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.vd_overlay_a11y_close),
      modifier = Modifier.size(18.dp),
      tint = Color.White
    )
  }
  /**
   * Lambdas 13 to 15 match lambdas 4 to 6 exactly, as distinct instances.
   */
  internal val lambda_13: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Outlined.Minimize,
      contentDescription = stringResource(R.string.vd_overlay_a11y_minimize_to_ball),
      modifier = Modifier.size(32.dp)
    )
  }
  internal val lambda_14: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Fullscreen,
      contentDescription = stringResource(R.string.vd_overlay_a11y_toggle_fullscreen),
      modifier = Modifier.size(32.dp)
    )
  }
  internal val lambda_15: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.vd_overlay_a11y_close),
      modifier = Modifier.size(32.dp)
    )
  }
  /**
   * Unlike the white 18 dp icons, the tint is read from MaterialTheme.colorScheme.onSurface at
   * composition, so it follows the enclosing theme; the label names stopping automation rather
   * than closing.
   */
  internal val lambda_16: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(R.string.vd_overlay_a11y_stop_automation),
      modifier = Modifier.size(18.dp),
      tint = MaterialTheme.colorScheme.onSurface
    )
  }
}
