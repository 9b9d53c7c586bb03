/*
 * Holds ready-made composable content blocks for the MNN model download screen: icon and label
 * rows for retry, download and resume, lone search, clear and pause icons, and text labels for the
 * search field and the delete actions. Each block is a val, so every caller reuses the same lambda
 * instance. Labels are read from string resources when composed, so they follow the current
 * locale. Blocks typed as RowScope lambdas fit slots whose content runs in a row, as Material
 * button content does.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R

/** Static composable lambdas shared by the MNN model download screen. */
internal object `ComposableSingletons$MnnModelDownloadScreenKt` {
    /**
     * Refresh icon, 8dp gap, then the retry label; the icon's content description is null, so
     * accessibility services announce only the text.
     */
    internal val `lambda$_634754631`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.mnn_retry))
    }
    internal val `lambda$1212660843`: @Composable () -> Unit = {
        Text(stringResource(R.string.mnn_search_models))
    }
    /**
     * Search and clear icons both pass a null content description, so they carry no spoken label
     * of their own.
     */
    internal val `lambda$1434572524`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }
    internal val `lambda$_1501434074`: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, null)
    }
    internal val `lambda$1527722948`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete))
    }
    internal val `lambda$655312386`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val `lambda$896931613`: @Composable () -> Unit = {
        Text(stringResource(R.string.mnn_delete_model))
    }
    internal val `lambda$_1686757316`: @Composable () -> Unit = {
        Text(stringResource(R.string.mnn_confirm_delete))
    }
    /**
     * Download variant uses a 16dp icon, a 6dp gap and 12sp small body text, slightly larger than
     * the resume and retry variants below, which use a 4dp gap and 11sp.
     */
    internal val `lambda$_2015310517`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Download, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(R.string.mnn_start_download),
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 12.sp),
        )
    }
    /**
     * This pause icon is the only block with a content description, a localized one, because it
     * has no text beside it.
     */
    internal val `lambda$_1837015789`: @Composable () -> Unit = {
        Icon(Icons.Default.Pause, stringResource(R.string.mnn_pause_download), Modifier.size(18.dp))
    }
    internal val `lambda$_1329955608`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.PlayArrow, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(
            stringResource(R.string.mnn_resume_download),
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
        )
    }
    /**
     * Same compact layout as resume; changing one's sizes without the other makes the two controls
     * mismatch.
     */
    internal val `lambda$485745602`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(
            stringResource(R.string.mnn_retry),
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
        )
    }
}
