/*
 * Holds twelve fixed composables that serve as slot content, each built once and reused because
 * none reads outside state. Nine take a RowScope receiver and label buttons: delete, cancel,
 * close, run, and three icon-plus-text actions for the runtime monitor, delete and clearing logs.
 * Two receiverless ones suit plain slots: a delete confirmation message and a padded open-config
 * label. One LazyItemScope item shows the runtime monitor note.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

internal object `ComposableSingletons$PackageDetailsDialogKt` {
    internal val `lambda$-940119025`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pkg_delete))
    }

    internal val `lambda$500333152`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pkg_cancel))
    }

    internal val `lambda$976120443`: @Composable () -> Unit = {
        Text(stringResource(R.string.pkg_confirm_delete))
    }

    /**
     * The icon's contentDescription is null, so accessibility services skip it and read only the
     * text that follows. In the row, a 16dp icon and a 4dp spacer come before the label.
     */
    internal val `lambda$-484963983`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Speed, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.pkg_runtime_monitor_action))
    }

    internal val `lambda$-1526069066`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.pkg_delete))
    }

    /**
     * This close label and the other close labels in this object are separate values with the same
     * content. Changing one leaves the rest unchanged.
     */
    internal val `lambda$-230613103`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pkg_close))
    }

    internal val `lambda$-2137625339`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pkg_close))
    }

    /**
     * The onSurfaceVariant color and bodySmall type render the monitor note muted and in small
     * text.
     */
    internal val `lambda$-1829424093`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.pkg_runtime_monitor_note),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val `lambda$786666035`: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Clear, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.pkg_runtime_monitor_clear_logs))
    }

    internal val `lambda$594322839`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.pkg_close))
    }

    /**
     * padding(10.dp, vertical = 5.dp) gives 10dp on the left and right and 5dp on the top and
     * bottom. The onSecondaryContainer text color implies the label sits on a secondary-container
     * surface.
     */
    internal val `lambda$-266837412`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.pkg_plugin_config_open_action),
            modifier = Modifier.padding(10.dp, vertical = 5.dp),
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    internal val `lambda$-1182690473`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.run),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
