/*
 * Holds fixed button and label content for the API key pool settings as composable lambdas stored
 * in object fields, so each is built once and the same instance is reused wherever it is passed.
 * The RowScope lambdas fit slots that lay children out in a row, such as Material button content,
 * while those with no receiver suit icon or label slots. None takes parameters; they read only
 * string resources and the theme, so text follows the current locale and tints follow the current
 * color scheme.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

object ComposableSingletonsAdvancedSettingsSection {
  internal val `lambda-1`: @Composable RowScope.() -> Unit = { Text(
          text = stringResource(R.string.api_key_pool_test_pause),
      ) }

  internal val `lambda-2`: @Composable RowScope.() -> Unit = { Text(
          text = stringResource(R.string.api_key_pool_clear_marks),
      ) }

  /**
   * The four icon-plus-label lambdas share one layout: an 18 dp icon, an 8 dp gap, then the text;
   * the icon has no content description because the label beside it already names the action.
   */
  internal val `lambda-3`: @Composable RowScope.() -> Unit = {
      // Add key button
      Icon(
          imageVector = Icons.Default.Add,
          contentDescription = null,
          modifier = Modifier.size(18.dp)
      )
      Spacer(modifier = Modifier.width(8.dp))
      Text(stringResource(R.string.add_api_key))
  }

  internal val `lambda-4`: @Composable RowScope.() -> Unit = {
      // Batch import button
      Icon(
          imageVector = Icons.Default.FileUpload,
          contentDescription = null,
          modifier = Modifier.size(18.dp)
      )
      Spacer(modifier = Modifier.width(8.dp))
      Text(stringResource(R.string.batch_import_keys))
  }

  internal val `lambda-5`: @Composable RowScope.() -> Unit = {
      // Export button
      Icon(
          imageVector = Icons.Default.FileDownload,
          contentDescription = null,
          modifier = Modifier.size(18.dp)
      )
      Spacer(modifier = Modifier.width(8.dp))
      Text(stringResource(R.string.export_keys))
  }

  internal val `lambda-6`: @Composable RowScope.() -> Unit = {
      // Clear All button
      Icon(
          imageVector = Icons.Default.DeleteForever,
          contentDescription = null,
          modifier = Modifier.size(18.dp)
      )
      Spacer(modifier = Modifier.width(8.dp))
      Text(stringResource(R.string.clear_api_key_pool))
  }

  /**
   * lambda-8 and lambda-13 show the same cancel text but are separate instances.
   */
  internal val `lambda-7`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.confirm_delete)) }

  internal val `lambda-8`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.cancel_action)) }

  internal val `lambda-9`: @Composable () -> Unit = { Text(stringResource(R.string.clear_api_key_pool)) }

  /**
   * The edit and delete icons are 16 dp and carry their own content descriptions because no text
   * accompanies them; the secondary tint versus the error tint sets deletion apart.
   */
  internal val `lambda-10`: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Default.Edit,
          contentDescription = stringResource(R.string.edit_api_key),
          modifier = Modifier.size(16.dp),
          tint = MaterialTheme.colorScheme.secondary
      )
  }

  internal val `lambda-11`: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Default.Delete,
          contentDescription = stringResource(R.string.delete_api_key),
          modifier = Modifier.size(16.dp),
          tint = MaterialTheme.colorScheme.error
      )
  }

  internal val `lambda-12`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.save)) }

  internal val `lambda-13`: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.cancel_action)) }

  /**
   * No receiver, so this fits a plain label slot rather than a button row.
   */
  internal val `lambda-14`: @Composable () -> Unit = { Text(stringResource(R.string.api_key)) }
}
