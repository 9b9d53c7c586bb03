/*
 * Supplies one reusable composable label per download action, each a Text that reads a string
 * resource. The lambdas live in an object, so button rows can pass the same instances instead of
 * building new ones on every recomposition.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

// Labels for the download action buttons, rendered inside a TextButton row.
internal object WebSessionDownloadSheetKt {
    /**
     * The RowScope receiver lets this drop straight into a button's content slot. The string is
     * resolved during composition, so it follows the current locale.
     */
    val pauseLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_download_pause))
    }
    val resumeLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_download_resume))
    }
    val cancelLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_download_cancel))
    }
    val retryLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_download_retry))
    }
    val openFileLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_download_open_file))
    }
    val openLocationLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_download_open_location))
    }
    val deleteRecordLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_download_delete_record))
    }
    /**
     * Kept apart from the previous label because it reads a different string resource.
     */
    val deleteFileAndRecordLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_download_delete_file_and_record))
    }
}
