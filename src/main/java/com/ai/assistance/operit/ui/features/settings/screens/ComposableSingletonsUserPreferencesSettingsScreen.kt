/*
 * Holds reusable composable lambdas for the user preferences settings screen, each drawing a
 * single Material icon or a text label read from string resources. Because every lambda calls
 * stringResource when it composes, the text follows the current resources. These are top-level
 * properties, so each lambda object is created once and shared by every place that passes it.
 * Values typed RowScope.() -> Unit fit slots whose content is laid out in a row, such as button
 * content; the rest fit plain slots such as icons, labels and dialog titles.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

/**
 * Lambdas 1 to 3 draw 18 dp icons that carry their own content description, so accessibility
 * services can announce each icon by itself.
 */
internal val `lambda-1`: @Composable () -> Unit = { Icon(
    imageVector = Icons.Default.Add,
    contentDescription = stringResource(R.string.user_configuration_create),
    modifier = Modifier.size(18.dp)
) }

internal val `lambda-2`: @Composable () -> Unit = { Icon(
    imageVector = Icons.Default.Folder,
    contentDescription = stringResource(R.string.user_configuration_open_memory),
    modifier = Modifier.size(18.dp)
) }

internal val `lambda-3`: @Composable () -> Unit = { Icon(
    imageVector = Icons.Default.MoreVert,
    contentDescription = stringResource(R.string.more),
    modifier = Modifier.size(18.dp)
) }

internal val `lambda-4`: @Composable () -> Unit = { Text(stringResource(R.string.user_configuration_policy)) }

/**
 * A null content description marks the icon as decorative, so accessibility services skip it, and
 * the meaning has to come from whatever text is shown with it.
 */
internal val `lambda-5`: @Composable () -> Unit = { Icon(
    imageVector = Icons.Default.Tune,
    contentDescription = null
) }

internal val `lambda-6`: @Composable () -> Unit = { Text(stringResource(R.string.set_active)) }

internal val `lambda-7`: @Composable () -> Unit = { Icon(
    imageVector = Icons.Default.Check,
    contentDescription = null
) }

internal val `lambda-8`: @Composable () -> Unit = { Text(stringResource(R.string.user_configuration_rename)) }

internal val `lambda-9`: @Composable () -> Unit = { Icon(
    imageVector = Icons.Default.Edit,
    contentDescription = null
) }

/**
 * The delete label here and the icon in lambda-11 both use the theme's error color, which sets
 * them apart from the other labels in this file.
 */
internal val `lambda-10`: @Composable () -> Unit = { Text(
    text = stringResource(R.string.user_configuration_delete),
    color = MaterialTheme.colorScheme.error
) }

internal val `lambda-11`: @Composable () -> Unit = { Icon(
    imageVector = Icons.Default.Delete,
    contentDescription = null,
    tint = MaterialTheme.colorScheme.error
) }

/**
 * The edit and preview tab labels are separate lambdas, so each tab gets its own label.
 */
internal val `lambda-12`: @Composable () -> Unit = { Text(stringResource(R.string.user_md_edit_tab)) }

internal val `lambda-13`: @Composable () -> Unit = { Text(stringResource(R.string.user_md_preview_tab)) }

internal val `lambda-14`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.confirm)) }

internal val `lambda-15`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel_action)) }

internal val `lambda-16`: @Composable () -> Unit = { Text(stringResource(R.string.user_configuration_name)) }

/**
 * The confirm-delete label also takes the error color, matching the delete label and icon above.
 */
internal val `lambda-17`: @Composable RowScope.() -> Unit = { Text(
    text = stringResource(R.string.confirm_delete),
    color = MaterialTheme.colorScheme.error
) }

internal val `lambda-18`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel_action)) }

internal val `lambda-19`: @Composable () -> Unit = { Text(stringResource(R.string.user_configuration_delete)) }

/**
 * Lambdas 20 to 23, 24 to 27 and 28 to 31 use the same discard, cancel, title and message
 * resources. Rewording the unsaved-changes prompt means editing those string resources, not one of
 * these lambdas.
 */
internal val `lambda-20`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.user_md_discard)) }

internal val `lambda-21`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel_action)) }

internal val `lambda-22`: @Composable () -> Unit = { Text(stringResource(R.string.user_md_unsaved_title)) }

internal val `lambda-23`: @Composable () -> Unit = { Text(stringResource(R.string.user_md_unsaved_message)) }

internal val `lambda-24`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.user_md_discard)) }

internal val `lambda-25`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel_action)) }

internal val `lambda-26`: @Composable () -> Unit = { Text(stringResource(R.string.user_md_unsaved_title)) }

internal val `lambda-27`: @Composable () -> Unit = { Text(stringResource(R.string.user_md_unsaved_message)) }

internal val `lambda-28`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.user_md_discard)) }

internal val `lambda-29`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel_action)) }

internal val `lambda-30`: @Composable () -> Unit = { Text(stringResource(R.string.user_md_unsaved_title)) }

internal val `lambda-31`: @Composable () -> Unit = { Text(stringResource(R.string.user_md_unsaved_message)) }
