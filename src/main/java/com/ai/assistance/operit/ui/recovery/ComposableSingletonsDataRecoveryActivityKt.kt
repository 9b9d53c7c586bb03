/*
 * Holds the fixed pieces of the data recovery UI as composable lambdas stored in fields of one
 * object, so each is created once when the object initializes and is reused on every recomposition
 * instead of being rebuilt. None captures outside state; each reads only string resources, icons,
 * sizes and the current MaterialTheme when it runs. A few call each other: the theme wrapper runs
 * the screen lambda, and the top bar uses the title lambda. The receiver type decides where each
 * fits: RowScope lambdas fill row-shaped slots, LazyItemScope lambdas are list items, and plain
 * ones fit any no-argument slot.
 */
@file:Suppress("ktlint:standard:function-naming")
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.ai.assistance.operit.ui.recovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.common.OperitUtilityTheme

/** Shared, state-free composable lambdas used by the data recovery screen. */
internal object ComposableSingletonsDataRecoveryActivityKt {
    /**
     * Calls DataRecoveryScreen with no arguments, so the screen runs on whatever defaults it
     * declares.
     */
    internal val lambda_1277538578: @Composable () -> Unit = {
                DataRecoveryScreen()
    }

    /**
     * Wraps the screen lambda in OperitUtilityTheme, so the screen's MaterialTheme lookups resolve
     * against that theme whenever this lambda is used as content.
     */
    internal val lambda_270720437: @Composable () -> Unit = {
                OperitUtilityTheme(lambda_1277538578)
    }

    /**
     * The title string is resolved during composition, so it follows the current locale and
     * configuration.
     */
    internal val lambda_841491490: @Composable () -> Unit = {
                    Text(
                        text = stringResource(R.string.title_activity_data_recovery),
                    )
    }

    /**
     * Colors come from MaterialTheme.colorScheme at composition time, so the bar follows whichever
     * theme encloses it: a surface background with onSurface title text.
     */
    internal val lambda_1212693990: @Composable () -> Unit = {
                TopAppBar(
                    title = lambda_841491490,
                    colors =
                        TopAppBarDefaults.topAppBarColors(
                            containerColor = MaterialTheme.colorScheme.surface,
                            titleContentColor = MaterialTheme.colorScheme.onSurface,
                        ),
                )
    }

    /**
     * A 2dp vertical gap. Because its receiver is LazyItemScope, it can only be passed where lazy
     * list item content is expected.
     */
    internal val lambda_123181060: @Composable LazyItemScope.() -> Unit = {
                Spacer(modifier = Modifier.height(2.dp))
    }

    /**
     * Row content laid out as an 18dp icon, a 6dp gap, then the label, so the label starts 24dp
     * in. The icon's null description leaves the text as the only thing accessibility services
     * read.
     */
    internal val lambda_42423772: @Composable RowScope.() -> Unit = {
                Icon(
                    imageVector = Icons.Default.Save,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(stringResource(R.string.data_recovery_export_snapshot))
    }

    /**
     * Same 18dp icon, 6dp gap and label layout as the save row, but with the Restore icon and the
     * import label.
     */
    internal val lambda_1971119386: @Composable RowScope.() -> Unit = {
                Icon(
                    imageVector = Icons.Default.Restore,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(stringResource(R.string.data_recovery_import_snapshot))
    }

    /**
     * The start-main-app row, using the same icon, gap and label layout as the rows above.
     */
    internal val lambda_1254975779: @Composable RowScope.() -> Unit = {
                Icon(
                    imageVector = Icons.Default.RestartAlt,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(stringResource(R.string.data_recovery_start_main_app))
    }

    /**
     * A label with no receiver, kept apart from any icon so label and icon can go into separate
     * slots.
     */
    internal val lambda_1273973994: @Composable () -> Unit = {
                        Text(stringResource(R.string.data_recovery_messages_size))
    }

    /**
     * A standalone 18dp icon with a null description, so accessibility services treat it as
     * decorative.
     */
    internal val lambda_1724398023: @Composable () -> Unit = {
                        Icon(
                            Icons.Default.Storage,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
    }

    /**
     * Variants-size label, in the same label-only form as the messages-size label.
     */
    internal val lambda_2016256621: @Composable () -> Unit = {
                        Text(stringResource(R.string.data_recovery_variants_size))
    }

    /**
     * A decorative 18dp ContentCopy icon with no accompanying text.
     */
    internal val lambda_1344505648: @Composable () -> Unit = {
                        Icon(
                            Icons.Default.ContentCopy,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
    }

    /**
     * Label for the chats-fields entry.
     */
    internal val lambda_877819186: @Composable () -> Unit = {
                        Text(stringResource(R.string.data_recovery_chats_fields))
    }

    /**
     * A decorative 18dp Storage icon, identical in content to lambda_1724398023 but a separate
     * instance.
     */
    internal val lambda_56385841: @Composable () -> Unit = {
                        Icon(
                            Icons.Default.Storage,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
    }

    /**
     * Label text for the SQL input.
     */
    internal val lambda_801783000: @Composable () -> Unit = {
                                Text(stringResource(R.string.data_recovery_sql_label))
    }

    /**
     * Execute row: PlayArrow icon, 6dp gap, then the label.
     */
    internal val lambda_978943294: @Composable RowScope.() -> Unit = {
                                Icon(
                                    Icons.Default.PlayArrow,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                Text(stringResource(R.string.data_recovery_execute))
    }

    /**
     * Database check row; the Storage icon sits before the label.
     */
    internal val lambda_326620228: @Composable RowScope.() -> Unit = {
                        Icon(
                            imageVector = Icons.Default.Storage,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(stringResource(R.string.data_recovery_database_check_action))
    }

    /**
     * Database repair row, using the Restore icon.
     */
    internal val lambda_469678718: @Composable RowScope.() -> Unit = {
                        Icon(
                            imageVector = Icons.Default.Restore,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(stringResource(R.string.data_recovery_database_repair_action))
    }

    /**
     * Draws the same row as lambda_1254975779. The two are independent values, so editing one
     * leaves the other unchanged.
     */
    internal val lambda_1883489679: @Composable RowScope.() -> Unit = {
                        Icon(
                            imageVector = Icons.Default.RestartAlt,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(stringResource(R.string.data_recovery_start_main_app))
    }

    /**
     * A 16dp gap item, larger than the 2dp spacer, for wider separation inside a lazy list.
     */
    internal val lambda_450978496: @Composable LazyItemScope.() -> Unit = {
                Spacer(modifier = Modifier.height(16.dp))
    }

    /**
     * RowScope text, so it fits a row-scoped slot; it shows the import action label.
     */
    internal val lambda_2023994884: @Composable RowScope.() -> Unit = {
                    Text(stringResource(R.string.data_recovery_import_action))
    }

    /**
     * Cancel label. lambda_406390122 renders the same text separately.
     */
    internal val lambda_863246462: @Composable RowScope.() -> Unit = {
                    Text(stringResource(R.string.data_recovery_cancel_action))
    }

    /**
     * Import snapshot title text.
     */
    internal val lambda_246830781: @Composable () -> Unit = {
                        Text(stringResource(R.string.data_recovery_import_snapshot_title))
    }

    /**
     * Import snapshot message body.
     */
    internal val lambda_950693756: @Composable () -> Unit = {
                        Text(stringResource(R.string.data_recovery_import_snapshot_message))
    }

    /**
     * Confirm label for the database repair prompt.
     */
    internal val lambda_840895720: @Composable RowScope.() -> Unit = {
                    Text(stringResource(R.string.data_recovery_database_repair_confirm_action))
    }

    /**
     * Cancel label for the repair prompt.
     */
    internal val lambda_406390122: @Composable RowScope.() -> Unit = {
                    Text(stringResource(R.string.data_recovery_cancel_action))
    }

    /**
     * Repair confirmation title text.
     */
    internal val lambda_8749265: @Composable () -> Unit = {
                        Text(stringResource(R.string.data_recovery_database_repair_confirm_title))
    }

    /**
     * Repair confirmation message text.
     */
    internal val lambda_1921481584: @Composable () -> Unit = {
                        Text(stringResource(R.string.data_recovery_database_repair_confirm_message))
    }
}
