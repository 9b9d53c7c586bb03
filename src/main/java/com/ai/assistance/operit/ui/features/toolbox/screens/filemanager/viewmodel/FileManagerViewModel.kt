/*
 * Holds the file manager's state as Compose snapshot state with private setters, so screens
 * recompose on each change and only these methods alter it. navigateTo is the single way to change
 * folder: it checks the target is a directory, sets currentPath, clears the selection and calls
 * loadFiles. Paste, delete, rename and new folder do their file work on Dispatchers.IO, then
 * reload and set error, except when rename rejects the name up front. Bookmarks are stored in
 * ApiPreferences as URIs, and only file: URIs or plain absolute paths can be opened. A cut
 * clipboard is emptied after one paste; a copied one stays for further pastes.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Environment
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.DisplayMode
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The toolbox file manager: the folder shown, its files, selection, a copy/cut clipboard, paste,
 * delete, rename, new folder, and bookmarked folders (the environment "local" or "repo:<name>").
 */
class FileManagerViewModel(application: Application) : AndroidViewModel(application) {
    data class FileItem(
        val name: String,
        val path: String,
        val isDirectory: Boolean,
        val size: Long,
        val lastModified: Long
    )

    /**
     * The screen reads the bookmark flow through this same instance.
     */
    val apiPreferences: ApiPreferences = ApiPreferences.getInstance(application)

    /**
     * Either LOCAL_ENVIRONMENT or the env string a bookmark was opened with.
     */
    var currentEnvironment by mutableStateOf(LOCAL_ENVIRONMENT)
        private set
    /**
     * External storage when that is a directory, otherwise the app's own files folder.
     */
    var currentPath by mutableStateOf(defaultRoot(application).absolutePath)
        private set
    var files by mutableStateOf<List<FileItem>>(emptyList())
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var selectedPaths by mutableStateOf<Set<String>>(emptySet())
        private set
    /**
     * Private so only toggleSelection and setMultiSelectMode change the mode.
     */
    private val multiSelectMode = mutableStateOf(false)
    val isMultiSelectMode: Boolean get() = multiSelectMode.value
    var clipboard by mutableStateOf<List<String>>(emptyList())
        private set
    /**
     * Read by paste: true means items are moved and the clipboard emptied afterwards.
     */
    var clipboardIsCut by mutableStateOf(false)
        private set
    private val bottomActionMenuShown = mutableStateOf(false)
    val showBottomActionMenu: Boolean get() = bottomActionMenuShown.value
    var displayMode by mutableStateOf(DisplayMode.SINGLE_COLUMN)

    fun setShowBottomActionMenu(show: Boolean) {
        bottomActionMenuShown.value = show
    }

    /** Reads the current folder: folders first, then files, each by name. */
    suspend fun loadFiles() {
        val dir = File(currentPath)
        // listFiles gives null when the path cannot be listed (not a folder, no permission), which
        // is reported as an error rather than an empty folder.
        val listed = withContext(Dispatchers.IO) { dir.listFiles()?.toList() }
        if (listed == null) {
            files = emptyList()
            error = "Cannot read $currentPath"
            return
        }
        error = null
        // Folders get size 0. The key !isDirectory is false for folders, so they come first, then
        // names ignoring case: "b.txt" before "C.txt".
        files = listed
            .map { FileItem(it.name, it.absolutePath, it.isDirectory, if (it.isFile) it.length() else 0L, it.lastModified()) }
            .sortedWith(compareBy<FileItem>({ !it.isDirectory }, { it.name.lowercase() }))
    }

    /**
     * Loads in viewModelScope without the caller waiting.
     */
    private fun reload(): Job = viewModelScope.launch { loadFiles() }

    /** Opens a folder (an existing directory); the selection is cleared. */
    suspend fun navigateTo(path: String) {
        val dir = File(path)
        // A failed navigation only sets error; path, files and selection stay as they were.
        if (!dir.isDirectory) {
            error = "Not a folder: $path"
            return
        }
        // absolutePath turns a relative path typed into the bar into an absolute one, resolved
        // against the process working directory.
        currentPath = dir.absolutePath
        selectedPaths = emptySet()
        loadFiles()
    }

    fun navigateToAsync(path: String): Job = viewModelScope.launch { navigateTo(path) }

    /**
     * At the filesystem root parentFile is null, so nothing happens and null is returned.
     */
    fun navigateUp(): Job? = File(currentPath).parentFile?.let { navigateToAsync(it.absolutePath) }

    fun refresh(): Job = reload()

    /** Opens a bookmarked folder as its own environment ("repo:<name>"). */
    fun openBookmark(bookmark: ApiPreferences.SafBookmark, env: String): Job? {
        // Content and other non-file URIs give null here, leaving the environment and folder
        // unchanged.
        val path = bookmarkPath(bookmark) ?: run {
            error = "Cannot open bookmark ${bookmark.name}"
            return null
        }
        // Set before navigateTo checks the folder, so it changes even if the path turns out not to
        // be a directory.
        currentEnvironment = env
        return navigateToAsync(path)
    }

    /** Bookmarks the current folder under its folder name. */
    suspend fun bookmarkCurrentFolder() {
        // Stored as a file: URI, which bookmarkPath turns back into a path; the root has an empty
        // name, so it is labelled "/".
        apiPreferences.addSafBookmark(Uri.fromFile(File(currentPath)).toString(), File(currentPath).name.ifEmpty { "/" })
    }

    /** Removes a bookmark; an environment opened from it goes back to the local one. */
    suspend fun removeBookmark(bookmark: ApiPreferences.SafBookmark, env: String) {
        apiPreferences.removeSafBookmark(bookmark.uri)
        // Only resets when the removed bookmark's env is the current one; the folder shown does
        // not change.
        if (currentEnvironment == env) currentEnvironment = LOCAL_ENVIRONMENT
    }

    fun toggleSelection(item: FileItem) {
        // Removes the path if present, adds it if not; the mode then follows whether anything is
        // still selected, so dropping the last item leaves multi-select.
        selectedPaths = if (item.path in selectedPaths) selectedPaths - item.path else selectedPaths + item.path
        multiSelectMode.value = selectedPaths.isNotEmpty()
    }

    fun setMultiSelectMode(enabled: Boolean) {
        multiSelectMode.value = enabled
        if (!enabled) selectedPaths = emptySet()
    }

    /** Puts the files on the clipboard; a cut moves them on paste instead of copying. */
    fun copyToClipboard(paths: Collection<String>, cut: Boolean = false) {
        // Replaces any earlier clipboard with a new list, so later changes to the caller's
        // collection have no effect.
        clipboard = paths.toList()
        clipboardIsCut = cut
        // Also clears the selection, since turning the mode off empties it.
        setMultiSelectMode(false)
    }

    /**
     * Copies (or moves, after a cut) the clipboard into the current folder; a name already taken
     * gets " (n)" added. Returns how many items were pasted.
     */
    suspend fun paste(): Int {
        val target = File(currentPath)
        var pasted = 0
        val failures = mutableListOf<String>()
        withContext(Dispatchers.IO) {
            for (path in clipboard) {
                val source = File(path)
                // Canonical paths resolve ".." and symlinks; pasting a folder into itself or
                // anything below it is refused, and the added separator keeps /a/bc from counting
                // as inside /a/b.
                if (target.canonicalPath.startsWith(source.canonicalPath + File.separator) || target.canonicalPath == source.canonicalPath) {
                    failures += "Cannot paste ${source.name} into itself"
                    continue
                }
                // freeName always returns a name not yet taken, so nothing in the target is
                // overwritten.
                val dest = freeName(target, source.name)
                val ok = if (clipboardIsCut) {
                    // A move tries renameTo first and falls back to copy then delete; runCatching
                    // turns thrown errors into false, and a copy whose source cannot then be
                    // deleted still counts as failed.
                    source.renameTo(dest) || runCatching { source.copyRecursively(dest) && source.deleteRecursively() }.getOrDefault(false)
                } else {
                    runCatching { source.copyRecursively(dest) }.getOrDefault(false)
                }
                if (ok) pasted++ else failures += "Cannot paste ${source.name}"
            }
        }
        // A cut clipboard is emptied even when some items failed; a copied one is kept.
        if (clipboardIsCut) clipboard = emptyList()
        loadFiles()
        // Only the first failure is shown; with none, this also clears any old error.
        error = failures.firstOrNull()
        return pasted
    }

    suspend fun delete(paths: Collection<String>): Int {
        // Counts the paths whose deleteRecursively returned true.
        val deleted = withContext(Dispatchers.IO) { paths.count { File(it).deleteRecursively() } }
        selectedPaths = selectedPaths - paths.toSet()
        loadFiles()
        // E.g. 3 paths with 2 deleted gives "Could not delete 1 item(s)"; when all succeed, error
        // stays as loadFiles left it.
        if (deleted < paths.size) error = "Could not delete ${paths.size - deleted} item(s)"
        return deleted
    }

    suspend fun rename(item: FileItem, newName: String): Boolean {
        val name = newName.trim()
        // Blank names and names with a separator are refused, so a rename stays in the same
        // folder; this returns before any reload or error.
        if (name.isEmpty() || name.contains(File.separatorChar)) return false
        val dest = File(File(item.path).parentFile, name)
        // A name already taken is refused before any IO, since && stops at the exists check.
        val ok = !dest.exists() && withContext(Dispatchers.IO) { File(item.path).renameTo(dest) }
        loadFiles()
        if (!ok) error = "Cannot rename ${item.name} to $name"
        return ok
    }

    suspend fun createFolder(name: String): Boolean {
        // The folder uses the trimmed name, while the error message quotes the name as typed.
        val dir = File(currentPath, name.trim())
        // mkdirs also creates any missing parents of currentPath.
        val ok = name.isNotBlank() && !dir.exists() && withContext(Dispatchers.IO) { dir.mkdirs() }
        loadFiles()
        if (!ok) error = "Cannot create folder $name"
        return ok
    }

    private fun freeName(dir: File, name: String): File {
        var candidate = File(dir, name)
        var n = 1
        // E.g. with "a.txt" taken the next tries are "a (1).txt" then "a (2).txt"; ".bashrc" keeps
        // its whole name with no extension, giving ".bashrc (1)"; "x.tar.gz" splits at the last
        // dot, giving "x.tar (1).gz".
        val base = if (name.startsWith('.')) name else name.substringBeforeLast('.', name)
        val ext = if (name.contains('.') && !name.startsWith('.')) "." + name.substringAfterLast('.') else ""
        while (candidate.exists()) candidate = File(dir, "$base (${n++})$ext")
        return candidate
    }

    companion object {
        const val LOCAL_ENVIRONMENT = "local"

        private fun defaultRoot(application: Application): File =
            Environment.getExternalStorageDirectory()?.takeIf { it.isDirectory } ?: application.filesDir

        /** A bookmark's folder on this device: a file: URI or a plain path (SAF trees are not folders here). */
        fun bookmarkPath(bookmark: ApiPreferences.SafBookmark): String? {
            // A file: URI gives its path, a plain absolute path passes through, and anything else,
            // such as a content: URI, gives null.
            val uri = Uri.parse(bookmark.uri)
            return when {
                uri.scheme == "file" -> uri.path
                bookmark.uri.startsWith("/") -> bookmark.uri
                else -> null
            }
        }
    }

    /**
     * Uses the application context so the view model holds no Activity; modelClass is ignored and
     * a FileManagerViewModel is always built.
     */
    class Factory(private val context: Context) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            FileManagerViewModel(context.applicationContext as Application) as T
    }
}
