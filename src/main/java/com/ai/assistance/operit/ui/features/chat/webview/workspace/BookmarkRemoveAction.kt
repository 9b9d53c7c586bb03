/*
 * Click handler that closes the menu, releases the persisted read and write grant on the
 * bookmark's URI, then starts loadBookmarkContents in a coroutine with the preferences, the
 * bookmark and the shared UI state.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BookmarkRemoveAction(
    private val scope: ColumnScope,
    private val coroutineScope: CoroutineScope,
    private val menuExpanded: MutableState<Boolean>,
    private val bookmark: ApiPreferences.SafBookmark,
    private val context: Context,
    private val apiPreferences: ApiPreferences,
    private val repoEnv: String,
    private val initialPath: String,
    private val currentEnvironment: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val toolHandler: AIToolHandler,
    private val fileList: MutableState<List<DirectoryEntry>>,
    private val currentPath: MutableState<String>
) : () -> Unit {
    override fun invoke() {
            // The menu is closed synchronously, so the dropdown dismisses before any asynchronous
            // work starts.
            menuExpanded.value = false
            // Any exception while parsing the stored string becomes null, which skips the
            // permission release instead of throwing out of the click handler.
            val uri = runCatching { Uri.parse(bookmark.uri) }.getOrNull()
            if (uri != null) {
                // Any exception from the release is swallowed, so the coroutine below still
                // starts.
                runCatching {
                    context.contentResolver.releasePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }
            }
            // invoke returns at once; the same coroutineScope is also handed to
            // loadBookmarkContents.
            coroutineScope.launch {
                loadBookmarkContents(
                    apiPreferences,
                    bookmark,
                    repoEnv,
                    initialPath,
                    currentEnvironment,
                    coroutineScope,
                    isLoading,
                    toolHandler,
                    fileList,
                    currentPath
                )
            }
    }
}
