package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.documentfile.provider.DocumentFile
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "FileManager"

/** One row of a directory listing in the workspace file browser. */
typealias DirectoryEntry = AIToolHandler.FileListEntry

/**
 * A file the browser opened: its path in its environment, its name, and its text when it is a
 * text file (null for binary files such as PDFs, which the preview reads from [path] itself).
 */
data class OpenFileInfo(
    val path: String,
    val name: String,
    val content: String?,
    val environment: String? = null
) {
    val extension: String get() = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
}

/**
 * Roots of the SAF bookmarks the browser shows as "repo:<name>" environments: a tree URI picked by
 * the user (content://) or a plain folder (file://).
 */
object SafWorkspaceRoots {
    private val roots = java.util.concurrent.ConcurrentHashMap<String, Uri>()
    @Volatile private var appContext: Context? = null

    fun register(context: Context, environment: String, uri: Uri) {
        appContext = context.applicationContext ?: context
        roots[environment] = uri
    }

    fun unregister(environment: String) {
        roots.remove(environment)
    }

    /** The local folder for [path] inside a file:// root, or null for other roots. */
    fun localFile(environment: String, path: String): File? {
        val root = roots[environment] ?: return null
        if (root.scheme != "file") return null
        val base = File(root.path ?: return null)
        val relative = path.trim('/')
        return if (relative.isEmpty()) base else File(base, relative)
    }

    /** The document for [path] inside a content:// tree root, or null. */
    fun document(environment: String, path: String): DocumentFile? {
        val root = roots[environment] ?: return null
        val context = appContext ?: return null
        if (root.scheme != "content") return null
        var doc = DocumentFile.fromTreeUri(context, root) ?: return null
        for (segment in path.split('/').filter { it.isNotEmpty() }) {
            doc = doc.findFile(segment) ?: return null
        }
        return doc
    }

    fun readText(environment: String, path: String): String? {
        localFile(environment, path)?.let { return if (it.isFile) it.readText() else null }
        val doc = document(environment, path) ?: return null
        return appContext?.contentResolver?.openInputStream(doc.uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /** Copies a SAF document to [target]; false when it can't be read. */
    fun copyTo(environment: String, path: String, target: File): Boolean {
        localFile(environment, path)?.let { if (!it.isFile) return false; it.copyTo(target, overwrite = true); return true }
        val doc = document(environment, path) ?: return false
        val input = appContext?.contentResolver?.openInputStream(doc.uri) ?: return false
        input.use { i -> target.outputStream().use { i.copyTo(it) } }
        return true
    }
}

private val TEXT_EXTENSIONS = setOf(
    "txt", "md", "html", "htm", "css", "js", "ts", "json", "xml", "kt", "java", "py", "sh", "yml",
    "yaml", "csv", "log", "svg", "c", "cpp", "h", "gradle", "properties", "ini", "toml", "sql"
)

/** Joins a SAF-style path and a child name: "/" + "a" gives "/a", "/a" + "b" gives "/a/b". */
fun joinPath(base: String, name: String): String =
    if (base.endsWith("/")) base + name else "$base/$name"

/** The parent of a SAF-style path, or null at the root ("/" or ""). */
fun parentPath(path: String): String? {
    val trimmed = path.trimEnd('/')
    if (trimmed.isEmpty()) return null
    val index = trimmed.lastIndexOf('/')
    return if (index <= 0) "/" else trimmed.substring(0, index)
}

private val LAST_MODIFIED_FORMATS = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")

/**
 * Epoch milliseconds of a listing's last-modified value: a number is taken as is, a text date in
 * one of the listing formats is parsed; anything else counts as 0 (oldest).
 */
fun parseLastModified(value: Any?): Long {
    when (value) {
        null -> return 0L
        is Number -> return value.toLong()
    }
    val text = value.toString().trim()
    text.toLongOrNull()?.let { return it }
    for (pattern in LAST_MODIFIED_FORMATS) {
        runCatching { SimpleDateFormat(pattern, Locale.ROOT).parse(text)?.time }.getOrNull()?.let { return it }
    }
    return 0L
}

/** Parses a list_files listing ("[DIR]  name/", "[FILE] name (N bytes)") of [dir]. */
internal fun parseDirectoryListing(listing: String, dir: File?): List<DirectoryEntry> =
    listing.lines().mapNotNull { line ->
        when {
            line.startsWith("[DIR]") -> {
                val name = line.removePrefix("[DIR]").trim().removeSuffix("/")
                DirectoryEntry(name, true, 0L, dir?.let { File(it, name).lastModified() } ?: 0L)
            }
            line.startsWith("[FILE]") -> {
                val rest = line.removePrefix("[FILE]").trim()
                val match = Regex("""^(.*) \((\d+) bytes\)$""").find(rest)
                val name = match?.groupValues?.get(1) ?: rest
                val size = match?.groupValues?.get(2)?.toLongOrNull() ?: 0L
                DirectoryEntry(name, false, size, dir?.let { File(it, name).lastModified() } ?: 0L)
            }
            else -> null
        }
    }

private fun fileTool(name: String, vararg params: Pair<String, String>) =
    AITool(name, params.map { ToolParameter(it.first, it.second) })

/** Lists [path] of [environment]: SAF roots directly, everything else through the list_files tool. */
internal suspend fun listDirectory(
    toolHandler: AIToolHandler,
    environment: String?,
    path: String
): Result<List<DirectoryEntry>> = withContext(Dispatchers.IO) {
    runCatching {
        val localPath = if (environment?.startsWith("repo:") == true) {
            SafWorkspaceRoots.localFile(environment, path)?.path ?: run {
                val doc = SafWorkspaceRoots.document(environment, path)
                    ?: error("Directory not found: $path")
                return@runCatching doc.listFiles().map {
                    DirectoryEntry(it.name ?: "", it.isDirectory, it.length(), it.lastModified())
                }
            }
        } else path
        val result = toolHandler.executeTool(fileTool("list_files", "path" to localPath))
        if (!result.success) error(result.error ?: "list_files failed")
        parseDirectoryListing(result.result.toString(), File(localPath))
    }
}

/**
 * Loads [path] into [fileList] (directories first, then by name) and makes it [currentPath];
 * on failure the list and path stay as they were.
 */
fun loadDirectory(
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    toolHandler: AIToolHandler,
    currentEnvironment: MutableState<String?>,
    fileList: MutableState<List<DirectoryEntry>>,
    currentPath: MutableState<String>,
    path: String
) {
    coroutineScope.launch {
        isLoading.value = true
        listDirectory(toolHandler, currentEnvironment.value, path)
            .onSuccess { entries ->
                fileList.value = entries.sortedWith(compareBy(DirectoryFirstKey1, NameKey1))
                currentPath.value = path
            }
            .onFailure { AppLogger.e(TAG, "加载目录失败: $path", it) }
        isLoading.value = false
    }
}

/** Deletes [fullPath] (recursively for folders), then reloads the current folder. */
fun deleteFile(
    coroutineScope: CoroutineScope,
    toolHandler: AIToolHandler,
    isLoading: MutableState<Boolean>,
    currentEnvironment: MutableState<String?>,
    currentPath: MutableState<String>,
    fileList: MutableState<List<DirectoryEntry>>,
    fullPath: String
) {
    coroutineScope.launch {
        isLoading.value = true
        val environment = currentEnvironment.value
        withContext(Dispatchers.IO) {
            if (environment?.startsWith("repo:") == true && SafWorkspaceRoots.localFile(environment, fullPath) == null) {
                SafWorkspaceRoots.document(environment, fullPath)?.delete()
            } else {
                val target = environment?.let { SafWorkspaceRoots.localFile(it, fullPath)?.path } ?: fullPath
                val result = toolHandler.executeTool(fileTool("delete_file", "path" to target, "recursive" to "true"))
                if (!result.success) AppLogger.w(TAG, "删除失败: ${result.error}")
            }
        }
        isLoading.value = false
        loadDirectory(coroutineScope, isLoading, toolHandler, currentEnvironment, fileList, currentPath, currentPath.value)
    }
}

/** Opens [filePath]: text files are read (read_file_full for local ones), others only named. */
fun openFile(
    coroutineScope: CoroutineScope,
    toolHandler: AIToolHandler,
    isSafEnv: Boolean,
    onFileOpen: (OpenFileInfo) -> Unit,
    isLoading: MutableState<Boolean>,
    currentEnvironment: MutableState<String?>,
    filePath: String
) {
    coroutineScope.launch {
        isLoading.value = true
        val environment = currentEnvironment.value
        val name = filePath.substringAfterLast('/')
        val isText = name.substringAfterLast('.', "").lowercase(Locale.ROOT) in TEXT_EXTENSIONS
        val content = if (!isText) null else withContext(Dispatchers.IO) {
            runCatching {
                if (isSafEnv && environment != null) {
                    SafWorkspaceRoots.readText(environment, filePath)
                } else {
                    val result = toolHandler.executeTool(fileTool("read_file_full", "path" to filePath))
                    if (result.success) result.result.toString() else error(result.error ?: "read_file_full failed")
                }
            }
        }.getOrElse {
            AppLogger.e(TAG, "读取文件失败: $filePath", it)
            isLoading.value = false
            return@launch
        }
        isLoading.value = false
        onFileOpen(OpenFileInfo(filePath, name, content, environment))
    }
}

/** Switches to the environment of a quick path ("Linux" chip: linux, others: the device) and loads it. */
fun navigateToQuickPath(
    path: QuickPathEntry,
    coroutineScope: CoroutineScope,
    toolHandler: AIToolHandler,
    isLoading: MutableState<Boolean>,
    currentEnvironment: MutableState<String?>,
    fileList: MutableState<List<DirectoryEntry>>,
    currentPath: MutableState<String>
) {
    currentEnvironment.value = if (path.name == "Linux") "linux" else null
    loadDirectory(coroutineScope, isLoading, toolHandler, currentEnvironment, fileList, currentPath, path.path)
}

/** Click on a quick path chip: see [navigateToQuickPath]. */
class QuickPathClickAction(
    private val item: QuickPathEntry,
    private val currentEnvironment: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val toolHandler: AIToolHandler,
    private val fileList: MutableState<List<DirectoryEntry>>,
    private val currentPath: MutableState<String>
) : () -> Unit {
    override fun invoke() =
        navigateToQuickPath(item, coroutineScope, toolHandler, isLoading, currentEnvironment, fileList, currentPath)
}

/** Opens a bookmark's environment at its root. */
fun fileBrowserQuickPathClick(
    currentEnvironment: String,
    currentEnvironmentState: MutableState<String?>,
    coroutineScope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    toolHandler: AIToolHandler,
    fileListState: MutableState<List<DirectoryEntry>>,
    currentPathState: MutableState<String>
) {
    currentEnvironmentState.value = currentEnvironment
    loadDirectory(coroutineScope, isLoadingState, toolHandler, currentEnvironmentState, fileListState, currentPathState, "/")
}

/** Click on a bookmark chip: see [fileBrowserQuickPathClick]. */
class BookmarkOpenAction(
    private val bookmarkEnvironment: String,
    private val currentEnvironment: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val toolHandler: AIToolHandler,
    private val fileList: MutableState<List<DirectoryEntry>>,
    private val currentPath: MutableState<String>
) : () -> Unit {
    override fun invoke() = fileBrowserQuickPathClick(
        bookmarkEnvironment, currentEnvironment, coroutineScope, isLoading, toolHandler, fileList, currentPath
    )
}

class BookmarkLongPressAction(private val menuExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = true
    }
}

class DismissBookmarkMenuAction(private val menuExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
    }
}

/**
 * After a bookmark is given up: removes it from the saved bookmarks and, when the browser shows
 * it, goes back to the device's [initialPath].
 */
suspend fun loadBookmarkContents(
    apiPreferences: ApiPreferences,
    bookmark: ApiPreferences.SafBookmark,
    repoEnv: String,
    initialPath: String,
    currentEnvironment: MutableState<String?>,
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    toolHandler: AIToolHandler,
    fileList: MutableState<List<DirectoryEntry>>,
    currentPath: MutableState<String>
) {
    apiPreferences.removeSafBookmark(bookmark.uri)
    SafWorkspaceRoots.unregister(repoEnv)
    if (currentEnvironment.value == repoEnv) {
        currentEnvironment.value = null
        loadDirectory(coroutineScope, isLoading, toolHandler, currentEnvironment, fileList, currentPath, initialPath)
    }
}

/** The long-press menu of a bookmark chip: its one entry removes the bookmark. */
@Composable
fun ColumnScope.BookmarkMenuContent(
    coroutineScope: CoroutineScope,
    menuExpanded: MutableState<Boolean>,
    bookmark: ApiPreferences.SafBookmark,
    context: Context,
    apiPreferences: ApiPreferences,
    repoEnv: String,
    initialPath: String,
    currentEnvironment: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    toolHandler: AIToolHandler,
    fileList: MutableState<List<DirectoryEntry>>,
    currentPath: MutableState<String>
) {
    DropdownMenuItem(
        text = { Text(stringResource(R.string.remove_bookmark)) },
        leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) },
        onClick = BookmarkRemoveAction(
            this, coroutineScope, menuExpanded, bookmark, context, apiPreferences, repoEnv, initialPath,
            currentEnvironment, isLoading, toolHandler, fileList, currentPath
        )
    )
}

@Composable
fun ColumnScope.fileBrowserBookmarkMenuContent(
    bookmarkShowMenu: MutableState<Boolean>,
    bookmark: ApiPreferences.SafBookmark,
    context: Context,
    coroutineScope: CoroutineScope,
    apiPreferences: ApiPreferences,
    bookmarkEnv: String,
    toolHandler: AIToolHandler,
    initialPath: String,
    currentEnvironment: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    fileList: MutableState<List<DirectoryEntry>>,
    currentPath: MutableState<String>
) = BookmarkMenuContent(
    coroutineScope, bookmarkShowMenu, bookmark, context, apiPreferences, bookmarkEnv, initialPath,
    currentEnvironment, isLoading, toolHandler, fileList, currentPath
)
