/*
 * Renders one dropdown menu entry labelled with the remove-bookmark string. Its click handler is a
 * BookmarkRemoveAction built from every constructor value plus the column scope. The item holds no
 * logic of its own and only forwards the shared Compose state (menu visibility, loading flag, file
 * list, current path and environment) to that action.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.CoroutineScope

/**
 * These values go positionally, in this order, into BookmarkRemoveAction, and several share a type
 * (menuExpanded and isLoading, repoEnv and initialPath), so reordering one list without the other
 * would silently swap them.
 */
internal class BookmarkMenuItem(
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
) {

   @Composable
   fun invoke(scope: ColumnScope) {
        DropdownMenuItem(
            text = {
                Text(stringResource(R.string.remove_bookmark))
            },
            onClick = BookmarkRemoveAction(
                scope,
                coroutineScope,
                menuExpanded,
                bookmark,
                context,
                apiPreferences,
                repoEnv,
                initialPath,
                currentEnvironment,
                isLoading,
                toolHandler,
                fileList,
                currentPath
            )
        )
   }
}
