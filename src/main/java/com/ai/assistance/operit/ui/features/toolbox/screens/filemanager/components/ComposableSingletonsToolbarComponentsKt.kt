/*
 * Holds a fixed set of parameterless composable lambdas as fields of a Kotlin object, so each one
 * is created once, on first access, and every reader gets the same instance across recompositions.
 * Seven of them draw a single Material icon whose tint comes from the current MaterialTheme. One
 * draws nothing, and the other five come from helper functions.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ZoomOut
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/** Shared composable lambdas used by the toolbar components. */
object ComposableSingletonsToolbarComponentsKt {

  @JvmField
  val lambda_1:
      @androidx.compose.runtime.Composable
      () -> Unit =
      toolbarComponentsLambda1()

  @JvmField
  val lambda_2:
      @androidx.compose.runtime.Composable
      () -> Unit =
      @androidx.compose.runtime.Composable {
        // The AutoMirrored variant flips horizontally in right-to-left layouts. A null
        // contentDescription gives the icon no spoken label of its own, so accessibility services
        // treat it as decorative.
        androidx.compose.material3.Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowForward,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
      }

  @JvmField
  val lambda_3:
      @androidx.compose.runtime.Composable
      () -> Unit =
      @androidx.compose.runtime.Composable {
        // Like lambda_2 and lambda_4 and lambda_5, this icon uses onSurfaceVariant. That tint is
        // read at composition time, so it follows theme changes.
        androidx.compose.material3.Icon(
          imageVector = Icons.Default.ArrowUpward,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
      }

  @JvmField
  val lambda_4:
      @androidx.compose.runtime.Composable
      () -> Unit =
      @androidx.compose.runtime.Composable {
        androidx.compose.material3.Icon(
          imageVector = Icons.Default.Refresh,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
      }

  @JvmField
  val lambda_5:
      @androidx.compose.runtime.Composable
      () -> Unit =
      @androidx.compose.runtime.Composable {
        androidx.compose.material3.Icon(
          imageVector = Icons.Default.ZoomOut,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
      }

  @JvmField
  val lambda_6:
      @androidx.compose.runtime.Composable
      () -> Unit =
      toolbarComponentsLambda6()

  @JvmField
  val lambda_7:
      @androidx.compose.runtime.Composable
      () -> Unit =
      toolbarComponentsLambda7()

  @JvmField
  val lambda_8:
      @androidx.compose.runtime.Composable
      () -> Unit =
      toolbarComponentsLambda8()

  @JvmField
  val lambda_9:
      @androidx.compose.runtime.Composable
      () -> Unit =
      toolbarComponentsLambda9()

  @JvmField
  val lambda_10:
      @androidx.compose.runtime.Composable
      () -> Unit =
      @androidx.compose.runtime.Composable {
        // From this icon on, the tint switches to the primary colour.
        androidx.compose.material3.Icon(
          imageVector = Icons.Default.Done,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.primary
        )
      }

  /**
   * This lambda composes no content at all.
   */
  @JvmField
  val lambda_11:
      @androidx.compose.runtime.Composable
      () -> Unit =
      @androidx.compose.runtime.Composable { }

  @JvmField
  val lambda_12:
      @androidx.compose.runtime.Composable
      () -> Unit =
      @androidx.compose.runtime.Composable {
        androidx.compose.material3.Icon(
          imageVector = Icons.Default.Add,
          contentDescription = null,
          tint = MaterialTheme.colorScheme.primary
        )
      }

  @JvmField
  val lambda_13:
      @androidx.compose.runtime.Composable
      () -> Unit =
      @androidx.compose.runtime.Composable {
        // This is the only icon here with a content description. The stringResource call resolves
        // the label at composition time, so the text follows the current locale and is announced
        // by screen readers.
        androidx.compose.material3.Icon(
          imageVector = Icons.Default.Close,
          contentDescription = stringResource(R.string.exit_multi_select),
          tint = MaterialTheme.colorScheme.primary
        )
      }
}
