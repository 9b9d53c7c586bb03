/*
 * Provides fixed Compose content (icons and labels read from string resources) as lambda values
 * held in one object. Each is a `val`, so every read returns the same lambda instance, and none
 * captures outside state. Their output depends only on the current resources and theme. The object
 * is set up on first access, and nothing needs to be called in any particular order.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAddCheck
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Search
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

/** Stateless composable lambdas shared by the chat history settings screen. */
internal object `ComposableSingletons$ChatHistorySettingsScreenKt` {
    /**
     * The null content description makes accessibility services skip this icon as decoration.
     */
    internal val `lambda$948631102`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    /**
     * The `RowScope` receiver means this can only be invoked inside a `Row`, such as a button's
     * content slot. The 18dp icon, the 8dp spacer and the label are laid out left to right in that
     * order.
     */
    internal val `lambda$1712662011`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Stop, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.chat_memory_rebuild_cancel))
    }

    /**
     * Unlike the other icons here, this one carries a content description (the cancel string), so
     * screen readers still announce it when no text label sits beside it.
     */
    internal val `lambda$_24130058`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.cancel))
    }

    internal val `lambda$_1773347618`: @Composable () -> Unit = {
        Text(stringResource(R.string.target_group_optional))
    }

    internal val `lambda$1697808863`: @Composable () -> Unit = {
        Text(stringResource(R.string.enter_group_name_hint))
    }

    internal val `lambda$873998048`: @Composable () -> Unit = {
        Icon(Icons.Default.Folder, contentDescription = null)
    }

    internal val `lambda$1357315665`: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_history_batch_management))
    }

    internal val `lambda$1324719278`: @Composable () -> Unit = {
        Text(stringResource(R.string.batch_assign_subtitle))
    }

    /**
     * The auto-mirrored variant flips horizontally in right-to-left layouts, while the other icons
     * keep their orientation.
     */
    internal val `lambda$_1549457715`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.PlaylistAddCheck, contentDescription = null)
    }

    /**
     * This draws the same chevron as `lambda$_1873324331` but is a separate instance, so the two
     * values are never the same reference.
     */
    internal val `lambda$_128667412`: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronRight, contentDescription = null)
    }

    internal val `lambda$227270394`: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_memory_rebuild_title))
    }

    internal val `lambda$_1033086441`: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_memory_rebuild_subtitle))
    }

    internal val `lambda$_1453205386`: @Composable () -> Unit = {
        Icon(Icons.Default.Memory, contentDescription = null)
    }

    internal val `lambda$_1873324331`: @Composable () -> Unit = {
        Icon(Icons.Default.ChevronRight, contentDescription = null)
    }

    /**
     * This is text only, yet it still needs a `RowScope` receiver, so it fits slots that expect
     * row content, such as a button's content slot.
     */
    internal val `lambda$_1925470940`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_memory_rebuild_confirm_action))
    }

    /**
     * It has the same content as `lambda$_1969906410`, but each is a distinct value.
     */
    internal val `lambda$_1034396318`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val `lambda$_558609027`: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_memory_rebuild_confirm_title))
    }

    internal val `lambda$665680438`: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_memory_rebuild_window_size))
    }

    internal val `lambda$_1015475025`: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_memory_rebuild_time_scope_all))
    }

    internal val `lambda$_661739752`: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_memory_rebuild_time_scope_range))
    }

    /**
     * The padding applies 24dp at the start and end and 16dp at the top, with none at the bottom.
     * The explicit `FontWeight.SemiBold` overrides whatever weight `titleMedium` defines, because
     * direct `Text` parameters take precedence over `style`.
     */
    internal val `lambda$118933673`: @Composable () -> Unit = {
        Text(
            stringResource(R.string.chat_memory_rebuild_date_range_title),
            modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 24.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val `lambda$_1969906410`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * This reads `chat_memory_rebuild_date_range_confirm` rather than the shared confirm action
     * string used by `lambda$_1925470940`.
     */
    internal val `lambda$_1830100033`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_memory_rebuild_date_range_confirm))
    }
}
