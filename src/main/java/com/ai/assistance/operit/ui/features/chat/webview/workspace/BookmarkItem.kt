/*
 * Renders one bookmark in a lazy list as a folder chip with a long-press dropdown menu, and is
 * invoked with the list's item index. Tapping the chip hands the shared environment, path, loading
 * and file-list states to BookmarkOpenAction. Long-pressing sets a per-bookmark expanded flag that
 * the dropdown reads. The menu content receives those same states, so its actions can switch or
 * reload the browsed environment. The chip shows as active while the current environment equals
 * this bookmark's environment string.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf

import com.ai.assistance.operit.data.preferences.ApiPreferences

class BookmarkItem(
    private val items: List<ApiPreferences.SafBookmark>,
    private val currentEnvironment: androidx.compose.runtime.MutableState<String?>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val toolHandler: com.ai.assistance.operit.core.tools.AIToolHandler,
    private val fileList: androidx.compose.runtime.MutableState<List<DirectoryEntry>>,
    private val currentPath: androidx.compose.runtime.MutableState<String>,
    private val context: android.content.Context,
    private val apiPreferences: ApiPreferences,
    private val initialPath: String
) :
        @Composable
        ((androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(
            scope: androidx.compose.foundation.lazy.LazyItemScope,
            index: Int
    ) {
        // The index must be valid for items, or this throws IndexOutOfBoundsException.
        val bm = items[index]
        // Keyed on the bookmark URI, so if a different bookmark lands in this slot its menu starts
        // closed instead of inheriting the previous open state.
        val menuExpanded = androidx.compose.runtime.remember(bm.uri) { mutableStateOf(false) }
        // Each bookmark is browsed as its own "repo:<name>" environment
        val bookmarkEnvironment = androidx.compose.runtime.remember(bm.name) { "repo:${bm.name}" }
        // The dropdown sits in the same Box as the chip, so it is anchored to the chip's top-start
        // corner.
        androidx.compose.foundation.layout.Box(contentAlignment = androidx.compose.ui.Alignment.TopStart) {
            // The path "/" marks the bookmark's root. Which bookmark is opened comes from
            // bookmarkEnvironment, not from this path.
            QuickPathEntry(
                name = bm.name,
                path = "/",
                icon = Icons.Default.Folder
            ).let { bookmarkPathItem ->
                QuickPathChipWithLongPress(
                    entry = bookmarkPathItem,
                    isActive = currentEnvironment.value == bookmarkEnvironment,
                    onClick = BookmarkOpenAction(
                        bookmarkEnvironment,
                        currentEnvironment,
                        coroutineScope,
                        isLoading,
                        toolHandler,
                        fileList,
                        currentPath
                    ),
                    onLongPress = androidx.compose.runtime.remember(menuExpanded) {
                        // Remembered against menuExpanded so the same callback instance is reused
                        // across recompositions. It only flips that flag to open the menu.
                        BookmarkLongPressAction(menuExpanded)
                    }
                )
            }
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = androidx.compose.runtime.remember(menuExpanded) {
                    // Dismissing the menu, for example by tapping outside it, goes through this
                    // action, which closes it via the same flag the long press set.
                    DismissBookmarkMenuAction(menuExpanded)
                }
            ) {
                // The menu gets the full set of shared states plus initialPath and preferences, so
                // its items can act on this bookmark and update the browser's environment, path
                // and list.
                BookmarkMenuContent(
                    coroutineScope,
                    menuExpanded,
                    bm,
                    context,
                    apiPreferences,
                    bookmarkEnvironment,
                    initialPath,
                    currentEnvironment,
                    isLoading,
                    toolHandler,
                    fileList,
                    currentPath
                )
            }
        }
    }
}
