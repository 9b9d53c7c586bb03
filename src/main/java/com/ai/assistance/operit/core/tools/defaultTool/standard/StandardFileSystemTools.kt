/*
 * Implements the AI's file tools on java.io.File paths, taken as given from tool parameters. Each
 * suspend tool runs through io, which moves the work to Dispatchers.IO, wraps it in guarded and
 * answers with one ToolResult from ok or fail. applyFile instead returns a flow that emits a
 * progress result and then the outcome. grepCode and grepContext share the walker grep, and
 * findFiles and grep share globToRegex for name patterns. openFile and shareFile copy the file
 * into the cache's attachments folder before handing it to another app.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.ai.assistance.operit.core.tools.GrepResultData
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/** File tools for the AI, working on the device's own file system. */
open class StandardFileSystemTools(protected val context: Context) {

    companion object {
        /** read_file returns at most this many characters; read_file_full has no limit. */
        const val MAX_READ_CHARS = 32_000
        /**
         * Number of lines read_file_part returns when end_line is not given.
         */
        const val DEFAULT_PART_LINES = 200
        /**
         * Default cap on matching lines for grepCode; grepContext uses a quarter of it, which is
         * 50.
         */
        const val MAX_GREP_RESULTS = 200
    }

    /**
     * Runs the block on Dispatchers.IO inside guarded; within a tool, return@io leaves the block
     * with a result.
     */
    private suspend fun io(tool: AITool, block: () -> ToolResult): ToolResult =
            withContext(Dispatchers.IO) { tool.guarded(block) }

    /**
     * Reads the parameter through required and builds a File from it as given, so a relative path
     * resolves against the process working directory.
     */
    private fun AITool.file(name: String = "path"): File = File(required(name))

    open suspend fun readFile(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        if (!file.isFile) return@io tool.fail("File not found: ${file.path}")
        // The whole file is read into memory before any truncation.
        val text = file.readText()
        if (text.length > MAX_READ_CHARS) {
            // A 50 000-character file returns its first 32 000 characters, followed by a note that
            // gives the full length.
            tool.ok(text.take(MAX_READ_CHARS) + "\n... (truncated, ${text.length} characters in total; use read_file_part or read_file_full)")
        } else tool.ok(text)
    }

    open suspend fun readFileFull(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        if (!file.isFile) tool.fail("File not found: ${file.path}") else tool.ok(file.readText())
    }

    open suspend fun readFilePart(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        if (!file.isFile) return@io tool.fail("File not found: ${file.path}")
        val lines = file.readLines()
        val start = (tool.intParam("start_line") ?: 1).coerceAtLeast(1)
        val end = (tool.intParam("end_line") ?: (start + DEFAULT_PART_LINES - 1)).coerceAtMost(lines.size)
        // Checked after clamping, so a start past the end fails instead of printing nothing; when
        // end_line is below start, the loop runs zero times and only the header is printed.
        if (start > lines.size) return@io tool.fail("start_line $start is past the end of the file (${lines.size} lines)")
        tool.ok(buildString {
            appendLine("Lines $start-$end of ${lines.size} in ${file.path}:")
            // Line numbers are 1-based, hence lines[i - 1].
            for (i in start..end) appendLine(lines[i - 1])
        })
    }

    open suspend fun readFileBinary(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        // NO_WRAP keeps the whole encoding on one line, with no line breaks.
        if (!file.isFile) tool.fail("File not found: ${file.path}")
        else tool.ok(Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
    }

    open suspend fun writeFile(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        // Missing content writes an empty file rather than failing.
        val content = tool.param("content") ?: ""
        // Creates any missing parent directories before writing.
        file.parentFile?.mkdirs()
        // append=true adds to the end of an existing file; otherwise the file is overwritten.
        if (tool.boolParam("append")) file.appendText(content) else file.writeText(content)
        tool.ok("Wrote ${content.length} characters to ${file.path}")
    }

    open suspend fun writeFileBinary(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        val bytes = Base64.decode(tool.required("base64Content").trim(), Base64.DEFAULT)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        tool.ok("Wrote ${bytes.size} bytes to ${file.path}")
    }

    open suspend fun createFile(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        // Never overwrites: anything already at the path, file or directory, is a failure.
        if (file.exists()) return@io tool.fail("File already exists: ${file.path}")
        file.parentFile?.mkdirs()
        file.writeText(tool.param("content") ?: "")
        tool.ok("Created ${file.path}")
    }

    open suspend fun deleteFile(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        if (!file.exists()) return@io tool.fail("File not found: ${file.path}")
        // A non-empty directory needs recursive=true; an empty one, or one whose listing returns
        // null, is deleted without it.
        if (file.isDirectory && !tool.boolParam("recursive") && !file.list().isNullOrEmpty()) {
            return@io tool.fail("Directory is not empty (set recursive=true): ${file.path}")
        }
        // deleteRecursively can leave part of the tree behind when it returns false.
        val deleted = if (file.isDirectory) file.deleteRecursively() else file.delete()
        if (deleted) tool.ok("Deleted ${file.path}") else tool.fail("Could not delete ${file.path}")
    }

    /** Replaces one exact occurrence of old with new. */
    open suspend fun editFile(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        if (!file.isFile) return@io tool.fail("File not found: ${file.path}")
        // Accepts old or old_string; old_string is required only when old is absent.
        val old = tool.param("old") ?: tool.required("old_string")
        val new = tool.param("new") ?: tool.param("new_string") ?: ""
        val text = file.readText()
        // Counts overlapping occurrences, one character at a time, so "aa" in "aaa" counts 2; the
        // window size is at least 1 so that windowed accepts an empty old.
        val count = text.windowed(old.length.coerceAtLeast(1), 1).count { it == old }
        when {
            // Checked first in the when, although count has already been computed above.
            old.isEmpty() -> tool.fail("old must not be empty")
            count == 0 -> tool.fail("Text to replace not found in ${file.path}")
            count > 1 && !tool.boolParam("replace_all") ->
                    tool.fail("Text to replace occurs $count times in ${file.path}; make it unique or set replace_all=true")
            else -> {
                // A single match uses replaceFirst; with replace_all and several matches, replace
                // swaps every non-overlapping occurrence.
                file.writeText(if (count > 1) text.replace(old, new) else text.replaceFirst(old, new))
                tool.ok("Replaced $count occurrence(s) in ${file.path}")
            }
        }
    }

    /**
     * Applies a change to a file (type = replace | delete | create), emitting a progress line
     * before the final result.
     */
    open fun applyFile(tool: AITool): Flow<ToolResult> =
            flow {
                        // Read here only for the progress line, where a missing path shows as
                        // "null"; tool.file() below reads it again through required.
                        val path = tool.param("path")
                        // The first emission is always a success result, even when the change
                        // itself fails later.
                        emit(tool.ok("Applying changes to $path ..."))
                        // Any type other than create or delete, including a missing one, is
                        // treated as replace.
                        val type = tool.param("type")?.lowercase() ?: "replace"
                        val result =
                                tool.guarded {
                                    val file = tool.file()
                                    when (type) {
                                        "create" -> {
                                            file.parentFile?.mkdirs()
                                            // create overwrites an existing file, and new takes
                                            // priority over content.
                                            file.writeText(tool.param("new") ?: tool.param("content") ?: "")
                                            tool.ok("Created ${file.path}")
                                        }
                                        "delete" -> {
                                            val old = tool.required("old")
                                            val text = file.readText()
                                            if (!text.contains(old)) tool.fail("Text to delete not found in ${file.path}")
                                            else {
                                                // Removes only the first occurrence of old.
                                                file.writeText(text.replaceFirst(old, ""))
                                                tool.ok("Deleted text in ${file.path}")
                                            }
                                        }
                                        else -> {
                                            val old = tool.required("old")
                                            val text = file.readText()
                                            if (!text.contains(old)) tool.fail("Text to replace not found in ${file.path}")
                                            else {
                                                // Replaces only the first occurrence; a missing new
                                                // deletes old.
                                                file.writeText(text.replaceFirst(old, tool.param("new") ?: ""))
                                                tool.ok("Replaced text in ${file.path}")
                                            }
                                        }
                                    }
                                }
                        emit(result)
                    }
                    .flowOn(Dispatchers.IO)

    open suspend fun listFiles(tool: AITool): ToolResult = io(tool) {
        val dir = tool.file()
        if (!dir.isDirectory) return@io tool.fail("Directory not found: ${dir.path}")
        // listFiles() is null when the directory cannot be read, which gives an empty listing.
        // Directories sort before files, then entries sort by name, case-sensitively.
        val entries = dir.listFiles().orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name }))
        tool.ok(buildString {
            appendLine("Directory listing for ${dir.path} (${entries.size} entries):")
            entries.forEach {
                if (it.isDirectory) appendLine("[DIR]  ${it.name}/") else appendLine("[FILE] ${it.name} (${it.length()} bytes)")
            }
        })
    }

    /**
     * Turns * into .* and ? into ., and escapes the other regex metacharacters. Matching covers
     * the whole name and ignores case, so "*.KT" matches "Main.kt" but not "Main.kts".
     */
    private fun globToRegex(glob: String): Regex {
        val sb = StringBuilder()
        for (c in glob) {
            when (c) {
                '*' -> sb.append(".*")
                '?' -> sb.append('.')
                '.', '(', ')', '[', ']', '{', '}', '+', '^', '$', '|', '\\' -> sb.append('\\').append(c)
                else -> sb.append(c)
            }
        }
        return Regex(sb.toString(), RegexOption.IGNORE_CASE)
    }

    /**
     * A negative depth means no limit; depth 1 covers the root and its direct children.
     */
    private fun walk(root: File, maxDepth: Int): Sequence<File> =
            root.walkTopDown().maxDepth(if (maxDepth < 0) Int.MAX_VALUE else maxDepth)

    open suspend fun findFiles(tool: AITool): ToolResult = io(tool) {
        val root = tool.file()
        if (!root.isDirectory) return@io tool.fail("Directory not found: ${root.path}")
        val regex = globToRegex(tool.param("pattern") ?: "*")
        // The root itself is left out, and at most 1000 matches are kept; directories match too
        // when their names fit, and max_depth 0 finds nothing.
        val found = walk(root, tool.intParam("max_depth") ?: -1).filter { it != root && regex.matches(it.name) }.take(1000).toList()
        tool.ok(buildString {
            appendLine("Found ${found.size} file(s) matching '${tool.param("pattern") ?: "*"}' in ${root.path}:")
            found.forEach { appendLine(it.path) }
        })
    }

    /**
     * Returns null only when root does not exist; a file given as root is searched on its own,
     * since the walk yields that file.
     */
    private fun grep(root: File, matcher: (String) -> Boolean, filePattern: String?, contextLines: Int, maxResults: Int): GrepResultData? {
        if (!root.exists()) return null
        val fileRegex = filePattern?.takeIf { it.isNotBlank() }?.let { globToRegex(it) }
        val matches = mutableListOf<GrepResultData.FileMatch>()
        var total = 0
        var searched = 0
        for (file in walk(root, -1)) {
            if (!file.isFile || (fileRegex != null && !fileRegex.matches(file.name))) continue
            // The cap is checked before a file is counted, so searched counts only the files
            // visited before the cap was reached.
            if (total >= maxResults) break
            searched++
            val lines = runCatching { file.readLines() }.getOrNull() ?: continue
            val lineMatches = mutableListOf<GrepResultData.LineMatch>()
            lines.forEachIndexed { i, line ->
                if (total < maxResults && matcher(line)) {
                    total++
                    val context =
                            if (contextLines > 0)
                                    lines.subList((i - contextLines).coerceAtLeast(0), (i + contextLines + 1).coerceAtMost(lines.size)).joinToString("\n")
                            else null
                    lineMatches += GrepResultData.LineMatch(i + 1, line, context)
                }
            }
            if (lineMatches.isNotEmpty()) matches += GrepResultData.FileMatch(file.path, lineMatches)
        }
        // The pattern is left empty here, and callers fill it in with copy.
        return GrepResultData(root.path, "", matches, total, searched)
    }

    open suspend fun grepCode(tool: AITool): ToolResult = io(tool) {
        val root = tool.file()
        val pattern = tool.required("pattern")
        // pattern is a full regex, and an invalid one throws from inside the io block.
        val regex = if (tool.boolParam("case_insensitive")) Regex(pattern, RegexOption.IGNORE_CASE) else Regex(pattern)
        // Defaults are no context lines and 200 results.
        val result = grep(root, { regex.containsMatchIn(it) }, tool.param("file_pattern"), tool.intParam("context_lines") ?: 0, tool.intParam("max_results") ?: MAX_GREP_RESULTS)
                ?: return@io tool.fail("Path not found: ${root.path}")
        tool.ok(result.copy(pattern = pattern))
    }

    /** Finds lines related to an intent: every line containing any of its words. */
    open suspend fun grepContext(tool: AITool): ToolResult = io(tool) {
        val root = tool.file()
        val intent = tool.param("intent") ?: tool.required("pattern")
        // Splits the intent on non-word characters and keeps the lowercased words longer than 2
        // characters: "fix the db login" gives fix, the and login. If no word is left, the whole
        // lowercased intent is used as one substring.
        val words = intent.split(Regex("\\W+")).filter { it.length > 2 }.map { it.lowercase() }.ifEmpty { listOf(intent.lowercase()) }
        // A line matches when it contains any of the words, ignoring case; defaults are 2 context
        // lines and 50 results.
        val result = grep(root, { line -> line.lowercase().let { l -> words.any { l.contains(it) } } }, tool.param("file_pattern"), tool.intParam("context_lines") ?: 2, tool.intParam("max_results") ?: MAX_GREP_RESULTS / 4)
                ?: return@io tool.fail("Path not found: ${root.path}")
        tool.ok(result.copy(pattern = intent))
    }

    open suspend fun fileExists(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        // Always a success result; only the text of the answer changes.
        tool.ok(if (file.exists()) "exists: true (${if (file.isDirectory) "directory" else "file"}, ${file.length()} bytes)" else "exists: false")
    }

    open suspend fun fileInfo(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        if (!file.exists()) return@io tool.fail("File not found: ${file.path}")
        tool.ok(buildString {
            appendLine("Path: ${file.absolutePath}")
            appendLine("Type: ${if (file.isDirectory) "directory" else "file"}")
            appendLine("Size: ${file.length()} bytes")
            appendLine("Permissions: ${if (file.canRead()) "r" else "-"}${if (file.canWrite()) "w" else "-"}${if (file.canExecute()) "x" else "-"}")
            // Formatted in the device's default time zone and locale.
            appendLine("Last modified: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(file.lastModified()))}")
        })
    }

    open suspend fun makeDirectory(tool: AITool): ToolResult = io(tool) {
        val dir = tool.file()
        // An existing directory is reported as a success without creating anything.
        if (dir.isDirectory) return@io tool.ok("Directory already exists: ${dir.path}")
        // create_parents defaults to true, so missing parents are created unless it is set to
        // false.
        val made = if (tool.boolParam("create_parents", true)) dir.mkdirs() else dir.mkdir()
        if (made) tool.ok("Created directory ${dir.path}") else tool.fail("Could not create directory ${dir.path}")
    }

    open suspend fun copyFile(tool: AITool): ToolResult = io(tool) {
        val source = tool.file("source")
        val destination = tool.file("destination")
        if (!source.exists()) return@io tool.fail("Source not found: ${source.path}")
        destination.parentFile?.mkdirs()
        // Existing files at the destination are overwritten.
        if (source.isDirectory) source.copyRecursively(destination, overwrite = true) else source.copyTo(destination, overwrite = true)
        tool.ok("Copied ${source.path} to ${destination.path}")
    }

    open suspend fun moveFile(tool: AITool): ToolResult = io(tool) {
        val source = tool.file("source")
        val destination = tool.file("destination")
        if (!source.exists()) return@io tool.fail("Source not found: ${source.path}")
        destination.parentFile?.mkdirs()
        // Tries a rename first, and when that fails, for example across file systems, copies and
        // then deletes the source.
        if (!source.renameTo(destination)) {
            if (source.isDirectory) source.copyRecursively(destination, overwrite = true) else source.copyTo(destination, overwrite = true)
            source.deleteRecursively()
        }
        tool.ok("Moved ${source.path} to ${destination.path}")
    }

    open suspend fun zipFiles(tool: AITool): ToolResult = io(tool) {
        val source = tool.file("source")
        val destination = tool.file("destination")
        if (!source.exists()) return@io tool.fail("Source not found: ${source.path}")
        destination.parentFile?.mkdirs()
        var count = 0
        ZipOutputStream(FileOutputStream(destination)).use { zip ->
            val base = if (source.isDirectory) source else source.parentFile!!
            for (f in source.walkTopDown().filter { it.isFile }) {
                // invariantSeparatorsPath uses "/" as the separator, which zip entry names expect.
                zip.putNextEntry(ZipEntry(f.relativeTo(base).invariantSeparatorsPath))
                FileInputStream(f).use { it.copyTo(zip) }
                zip.closeEntry()
                count++
            }
        }
        tool.ok("Zipped $count file(s) into ${destination.path}")
    }

    open suspend fun unzipFiles(tool: AITool): ToolResult = io(tool) {
        val source = tool.file("source")
        val destination = tool.file("destination")
        if (!source.isFile) return@io tool.fail("Zip file not found: ${source.path}")
        destination.mkdirs()
        // Canonical root for the containment check below.
        val root = destination.canonicalFile
        var count = 0
        ZipInputStream(FileInputStream(source)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                // Canonicalising resolves ".." and links, so an entry such as "../x" lands outside
                // root and stops the extraction with a failure; files already written stay in
                // place.
                val out = File(root, entry.name).canonicalFile
                if (out != root && !out.path.startsWith(root.path + File.separator)) return@io tool.fail("Entry outside the destination: ${entry.name}")
                if (entry.isDirectory) out.mkdirs()
                else {
                    out.parentFile?.mkdirs()
                    // ZipInputStream's copyTo reads only the current entry's bytes.
                    FileOutputStream(out).use { zip.copyTo(it) }
                    count++
                }
                entry = zip.nextEntry
            }
        }
        tool.ok("Extracted $count file(s) to ${destination.path}")
    }

    private fun fileIntent(file: File, action: String): Intent {
        // Other apps refuse file:// URIs. The app's FileProvider shares the cache's attachments folder, so
        // the file is copied there first and handed over as a content:// URI.
        val shared = File(File(context.cacheDir, "attachments").apply { mkdirs() }, file.name)
        // Skips the copy when the file already is that cached copy; otherwise it overwrites any
        // earlier file of the same name.
        if (shared.canonicalFile != file.canonicalFile) file.copyTo(shared, overwrite = true)
        // The authority is the package name plus ".fileprovider", which has to match the provider
        // declared for the app.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", shared)
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        return Intent(action).apply {
            // SEND carries the URI as EXTRA_STREAM, while VIEW carries it as the intent's data.
            if (action == Intent.ACTION_SEND) {
                type = mime
                putExtra(Intent.EXTRA_STREAM, uri)
            } else setDataAndType(uri, mime)
            // NEW_TASK is needed to start an activity from a non-activity context, and the read
            // grant lets the receiving app open the URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    open suspend fun openFile(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        if (!file.exists()) return@io tool.fail("File not found: ${file.path}")
        context.startActivity(fileIntent(file, Intent.ACTION_VIEW))
        tool.ok("Opened ${file.path}")
    }

    open suspend fun shareFile(tool: AITool): ToolResult = io(tool) {
        val file = tool.file()
        if (!file.exists()) return@io tool.fail("File not found: ${file.path}")
        val chooser = Intent.createChooser(fileIntent(file, Intent.ACTION_SEND), tool.param("title") ?: "Share file")
        // The chooser is started from the same context, so it needs NEW_TASK as well.
        context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        tool.ok("Shared ${file.path}")
    }

    open suspend fun downloadFile(tool: AITool): ToolResult = io(tool) {
        val url = tool.required("url")
        val destination = tool.file("destination")
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // The connection gets 15 seconds to connect and 60 seconds between reads.
            connection.connectTimeout = 15_000
            connection.readTimeout = 60_000
            val code = connection.responseCode
            // A status outside 2xx fails before the destination is touched.
            if (code !in 200..299) return@io tool.fail("Download failed: HTTP $code")
            destination.parentFile?.mkdirs()
            // copyTo returns the number of bytes written, which the message reports.
            val bytes = connection.inputStream.use { input -> FileOutputStream(destination).use { input.copyTo(it) } }
            tool.ok("Downloaded $bytes bytes from $url to ${destination.path}")
        } finally {
            // The finally block disconnects on every exit, including the early return on a bad
            // status.
            connection.disconnect()
        }
    }
}
