/*
 * Holds fixed pieces of composable content, such as icons, one-line labels and placeholder texts,
 * as single shared lambda values that callers can pass into slots of buttons, list items, text
 * fields and dialogs. Each value is built once and shared, so it must not capture any state. Each
 * text value and each icon description is looked up with stringResource at composition time, so it
 * follows the current locale. The receiver types RowScope and LazyItemScope limit where a value
 * may be used.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

// Shared composable lambdas used by the skill configuration screen.
object `ComposableSingletons$SkillConfigScreenKt` {

/**
 * The 18dp size makes this icon smaller than the Material3 default of 24dp. The content
 * description gives screen readers a label because the icon has no text beside it.
 */
internal val `lambda$1649494852`: @Composable () -> Unit
    = { Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.refresh), modifier = Modifier.size(18.dp)) }

/**
 * The LazyItemScope receiver means this can only be used as item content in a lazy list. The
 * onSurfaceVariant colour shows the empty-result message as muted text.
 */
internal val `lambda$1116891290`: @Composable LazyItemScope.() -> Unit
    = { Text(stringResource(R.string.no_matching_skills_found), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }

/**
 * The icon keeps the default size. Its description is the same string that the error text further
 * down uses.
 */
internal val `lambda$-1140954567`: @Composable () -> Unit
    = { Icon(Icons.Filled.Error, contentDescription = stringResource(R.string.error_occurred_simple)) }

internal val `lambda$-639060139`: @Composable () -> Unit
    = { Icon(Icons.Filled.Store, contentDescription = stringResource(R.string.screen_title_skill_market)) }

internal val `lambda$369844414`: @Composable () -> Unit
    = { Icon(Icons.Rounded.Add, contentDescription = stringResource(R.string.import_action)) }

/**
 * The RowScope receiver matches content slots that lay out their children in a row, such as button
 * content.
 */
internal val `lambda$1281263220`: @Composable RowScope.() -> Unit
    = { Text(stringResource(R.string.import_action)) }

internal val `lambda$145318774`: @Composable RowScope.() -> Unit
    = { Text(stringResource(R.string.cancel)) }

internal val `lambda$-141477765`: @Composable () -> Unit
    = { Text(stringResource(R.string.import_or_install_skill)) }

/**
 * Composes nothing.
 */
internal val `lambda$-1829516527`: @Composable () -> Unit
    = {  }

/**
 * maxLines = 1 keeps each of the three import-source labels to one line, so a longer translation
 * is cut off instead of wrapping.
 */
internal val `lambda$-711212744`: @Composable () -> Unit
    = { Text(stringResource(R.string.import_from_repo), maxLines = 1) }

internal val `lambda$-2098132241`: @Composable () -> Unit
    = { Text(stringResource(R.string.import_from_zip), maxLines = 1) }

internal val `lambda$-1311781584`: @Composable () -> Unit
    = { Text(stringResource(R.string.import_from_direct), maxLines = 1) }

internal val `lambda$1626981899`: @Composable RowScope.() -> Unit
    = { Text(stringResource(R.string.get_skill)) }

internal val `lambda$-1069317116`: @Composable () -> Unit
    = { Text(stringResource(R.string.repo_link)) }

/**
 * This is a literal string, not a resource, so it shows the same sample text in every locale.
 */
internal val `lambda$501917667`: @Composable () -> Unit
    = { Text("https://github.com/username/repo") }

internal val `lambda$-815450991`: @Composable () -> Unit
    = { Text(stringResource(R.string.skill_zip_package)) }

internal val `lambda$200769136`: @Composable () -> Unit
    = { Text(stringResource(R.string.select_zip_file)) }

internal val `lambda$-1726030955`: @Composable () -> Unit
    = { Icon(Icons.Filled.Folder, contentDescription = stringResource(R.string.select_file)) }

internal val `lambda$943478220`: @Composable () -> Unit
    = { Text(stringResource(R.string.skillmgr_direct_skill_id)) }

internal val `lambda$-928383509`: @Composable () -> Unit
    = { Text(stringResource(R.string.skillmgr_direct_skill_id_hint)) }

internal val `lambda$1237176835`: @Composable () -> Unit
    = { Text(stringResource(R.string.skillmgr_direct_description)) }

internal val `lambda$1814372548`: @Composable () -> Unit
    = { Text(stringResource(R.string.skillmgr_direct_content)) }

internal val `lambda$-1748419293`: @Composable () -> Unit
    = { Text(stringResource(R.string.skillmgr_direct_content_hint)) }

/**
 * The three children sit side by side in the row. The icon's description is null, so screen
 * readers announce only the text label, and the 4dp spacer separates the icon from the text.
 */
internal val `lambda$-2073415149`: @Composable RowScope.() -> Unit
    = { Icon(Icons.Filled.AttachFile, contentDescription = null, modifier = Modifier.size(16.dp)); Spacer(modifier = Modifier.width(4.dp)); Text(stringResource(R.string.add_attachment)) }

/**
 * Like the refresh icon, this uses 18dp. It has its own description because it stands alone
 * without a text label.
 */
internal val `lambda$22361742`: @Composable () -> Unit
    = { Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.remove_attachment), modifier = Modifier.size(18.dp)) }

internal val `lambda$-97166518`: @Composable RowScope.() -> Unit
    = { Text(stringResource(R.string.skillmgr_delete)) }

internal val `lambda$389907208`: @Composable RowScope.() -> Unit
    = { Text(stringResource(R.string.skillmgr_close)) }

internal val `lambda$-1719565067`: @Composable RowScope.() -> Unit
    = { Text(stringResource(R.string.ok)) }

internal val `lambda$-954462788`: @Composable () -> Unit
    = { Text(stringResource(R.string.error_occurred_simple)) }

/**
 * Like the other empty value, this composes nothing.
 */
internal val `lambda$1475246839`: @Composable () -> Unit
    = {  }
}
