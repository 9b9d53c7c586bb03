/*
 * Feeds the "@" mention popup of the chat input. Workspace files are found off the main thread by
 * a bounded walk and then ranked, while tool packages are filtered by a case-insensitive substring
 * match on name or description. Both kinds are drawn with one shared row layout, with subtitle and
 * tint derived from the package's kind. The panel reruns both lookups whenever the query or
 * workspace changes, and draws nothing while both lists are empty.
 */
package com.ai.assistance.operit.ui.features.chat.webview

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.skill.SkillRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A file or folder of the chat's workspace offered after "@"; [relativePath] is what gets inserted. */
data class WorkspaceFileSuggestion(
    val relativePath: String,
    val displayName: String,
    val parentPath: String,
    val isDirectory: Boolean
)

/** A tool package offered after "@". */
data class MentionPackageSuggestion(
    val name: String,
    val title: String,
    val description: String,
    val kind: String,
    val toolCount: Int
)

/**
 * Cap on the file rows shown, applied after sorting.
 */
private const val MAX_FILE_SUGGESTIONS = 30
/**
 * Folders with these names, at any depth, are neither entered nor listed; onEnter also skips
 * folders starting with ".", though hidden plain files can still match.
 */
private val SKIPPED_DIRS = setOf(".git", "node_modules", "build", ".gradle", ".idea")

/**
 * Files and folders under [workspaceDir] whose name contains [query] (any case), folders first,
 * then shallower paths, then by name; hidden and build folders are not searched.
 */
suspend fun loadWorkspaceFileSuggestions(workspaceDir: File, query: String): List<WorkspaceFileSuggestion> =
    withContext(Dispatchers.IO) {
        // A missing workspace, or a path that is a plain file, gives no suggestions.
        if (!workspaceDir.isDirectory) return@withContext emptyList()
        // A blank query becomes "", and contains("") is true, so every entry matches until the
        // caps apply.
        val needle = query.trim().lowercase()
        // The root is always entered but filtered out of the results; the 500-entry cut happens in
        // walk order, before ranking, so later matches never reach the sort.
        workspaceDir.walkTopDown()
            .onEnter { it == workspaceDir || (it.name !in SKIPPED_DIRS && !it.name.startsWith(".")) }
            .filter { it != workspaceDir && it.name.lowercase().contains(needle) }
            .take(500)
            .map { file ->
                val relative = file.relativeTo(workspaceDir).invariantSeparatorsPath
                // Paths use "/" on every platform, e.g. "src/app/Main.kt" has parent "src/app" and
                // "README.md" has parent "". Ranking puts folders first, then fewer slashes, then
                // name: folder "docs", then "a.txt", then "docs/a.txt".
                WorkspaceFileSuggestion(relative, file.name, relative.substringBeforeLast('/', ""), file.isDirectory)
            }
            .sortedWith(compareBy<WorkspaceFileSuggestion>({ !it.isDirectory }, { it.relativePath.count { c -> c == '/' } }, { it.displayName.lowercase() }))
            .take(MAX_FILE_SUGGESTIONS)
            .toList()
    }

/** The available tool packages whose name or description contains [query]. */
fun loadMentionPackageSuggestions(packageManager: PackageManager, query: String): List<MentionPackageSuggestion> {
    val needle = query.trim().lowercase()
    // The title repeats the name, a blank category becomes "package", and toolCount is the number
    // of tools.
    return packageManager.getAvailablePackages().values
        .map { MentionPackageSuggestion(it.name, it.name, it.description.resolve(), it.category.ifBlank { "package" }, it.tools.size) }
        .filter { needle.isEmpty() || it.name.lowercase().contains(needle) || it.description.lowercase().contains(needle) }
        .sortedBy { it.name.lowercase() }
}

/**
 * Blank parts are dropped, but the tool count never is: kind "package", 3 tools and no description
 * give "package · 3 tools".
 */
fun buildMentionPackageSubtitle(suggestion: MentionPackageSuggestion): String =
    listOf(suggestion.kind, "${suggestion.toolCount} tools", suggestion.description).filter { it.isNotBlank() }.joinToString(" · ")

/**
 * Kind is compared ignoring case; any category other than skill or package gets the secondary
 * color.
 */
fun mentionPackageColor(kind: String, colors: ColorScheme): Color =
    when (kind.lowercase()) {
        "skill" -> colors.tertiary
        "package" -> colors.primary
        else -> colors.secondary
    }

/**
 * Both row kinds share this layout: an icon, then a title and an optional subtitle, each cut to
 * one line.
 */
@Composable
private fun MentionSuggestionRow(icon: ImageVector, iconTint: Color, title: String, subtitle: String, onClick: () -> Unit) {
    // Because clickable comes before padding, the padded area also responds to taps.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text the remaining width, so long titles end in an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle.isNotBlank()) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

@Composable
fun MentionSuggestionFileRow(icon: ImageVector, iconTint: Color, title: String, subtitle: String, onClick: () -> Unit) =
    MentionSuggestionRow(icon, iconTint, title, subtitle, onClick)

@Composable
fun MentionSuggestionPackageRow(icon: ImageVector, iconTint: Color, title: String, subtitle: String, onClick: () -> Unit) =
    MentionSuggestionRow(icon, iconTint, title, subtitle, onClick)

/**
 * The list shown above the input while "@query" is typed: the workspace's matching files and
 * folders, then the matching tool packages and enabled skills. Back hides it.
 */
@Composable
fun MentionSuggestionPanel(
    query: String,
    workspaceDir: File?,
    packageManager: PackageManager,
    onFileSelected: (WorkspaceFileSuggestion) -> Unit,
    onPackageSelected: (MentionPackageSuggestion) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    // Kept across recompositions and rebuilt only for a different packageManager.
    val loadPackages = remember(packageManager) {
        MentionPackageSuggestionsLoader(context, packageManager, SkillRepository.getInstance(context))
    }
    // This is registered before the empty check, so Back calls onDismiss even while the panel
    // draws nothing.
    BackHandler(onBack = onDismiss)
    // Holds the latest query, so code inside the effect can read it without restarting.
    val searchQuery = rememberUpdatedState(query)
    var files by remember { mutableStateOf(emptyList<WorkspaceFileSuggestion>()) }
    var packages by remember { mutableStateOf(emptyList<MentionPackageSuggestion>()) }
    // Restarts, cancelling the previous run, when query or workspace changes; files are fetched
    // first, so packages update only after the file search returns.
    LaunchedEffect(query, workspaceDir) {
        files = workspaceDir?.let { FileSuggestionsLoader(it, searchQuery)() }.orEmpty()
        val needle = query.trim().lowercase()
        // A failing loader gives an empty package list; skills and packages are filtered alike.
        packages = runCatching { loadPackages() }.getOrDefault(emptyList())
            .filter { needle.isEmpty() || it.name.lowercase().contains(needle) || it.description.lowercase().contains(needle) }
    }
    // This also holds before the effect first completes, so the panel appears only once something
    // matched.
    if (files.isEmpty() && packages.isEmpty()) return
    Surface(modifier = modifier.fillMaxWidth().padding(horizontal = 8.dp), tonalElevation = 4.dp, shape = MaterialTheme.shapes.medium) {
        // Caps the list at 240dp, beyond which it scrolls; the tag lets UI tests find it.
        LazyColumn(modifier = Modifier.heightIn(max = 240.dp).testTag("mention_suggestions")) {
            // The "file:" and "package:" prefixes keep a file and a package with the same name
            // from sharing a key.
            items(
                count = files.size,
                key = MentionFileItemsKey({ "file:" + (it as WorkspaceFileSuggestion).relativePath }, files),
                contentType = MentionFileItemsContentType(MentionFileItemsNullKey, files)
            ) { index -> MentionFileItem(files, colors, onFileSelected)(this, index) }
            items(
                count = packages.size,
                key = MentionPackageItemsKey({ "package:" + (it as MentionPackageSuggestion).name }, packages),
                contentType = MentionPackageItemsContentType(MentionPackageItemsNullKey, packages)
            ) { index -> MentionPackageItem(packages, colors, onPackageSelected)(this, index) }
        }
    }
}
