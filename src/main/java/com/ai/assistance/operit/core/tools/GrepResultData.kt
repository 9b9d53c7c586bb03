/*
 * Holds the outcome of a grep search and turns it into readable text: files with their matching
 * lines, each line optionally carrying a multi-line context block. toString prints a summary
 * header, then walks the files in order, showing at most 30 match groups across all files and
 * counting the rest as collapsed. Context lines are numbered around the match line, which is
 * marked with "|>".
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Data class for grep search results
 */
@Serializable
data class GrepResultData(
    val searchPath: String,
    val pattern: String,
    val matches: List<FileMatch>,
    val totalMatches: Int,
    val filesSearched: Int,
    @EncodeDefault val env: String = "android"
) : ToolResultData() {
    /**
     * Each LineMatch inside a FileMatch counts as one match group toward the display cap.
     */
    @Serializable
    data class FileMatch(
        val filePath: String,
            val lineMatches: List<LineMatch>
    )

    /**
     * When matchContext is present, toString treats its middle line (index size/2) as the match
     * line and lineNumber as that line's own number.
     */
    @Serializable
    data class LineMatch(
        val lineNumber: Int,
        val lineContent: String,
        val matchContext: String? = null
    )

    override fun toString(): String {
        val builder = StringBuilder()

        // 添加搜索摘要信息
        builder.appendLine("[$env] Grep Search Result:")
        builder.appendLine("Search Path: $searchPath")
        builder.appendLine("Pattern: $pattern")
        builder.appendLine("Total Matches: $totalMatches (in ${matches.size} files)")
        builder.appendLine("Files Searched: $filesSearched")
        builder.appendLine()

        if (matches.isEmpty()) {
            builder.appendLine("No matches found")
        } else {
            // 限制显示的匹配项数量
            var displayedMatchGroupsCount = 0
            var hiddenMatchGroupsCount = 0
            val maxMatchGroups = 30 // 最多显示30个匹配组（不是文件）

            // 遍历每个文件的匹配项
            for (fileMatch in matches) {
                // Example: after 28 groups are shown, a file with 5 line matches gets
                // remainingGroups 2, so it shows 2 and reports 3 hidden in that file.
                val remainingGroups = maxMatchGroups - displayedMatchGroupsCount
                if (remainingGroups <= 0) {
                    // 已达到显示限制，计算隐藏的匹配组数量
                    hiddenMatchGroupsCount += fileMatch.lineMatches.size
                    continue
                }

                builder.appendLine("File: ${fileMatch.filePath}")
                val linesToShow = fileMatch.lineMatches.take(remainingGroups)
                val hiddenInFile = fileMatch.lineMatches.size - linesToShow.size

                // 显示匹配行及其行号
                for (lineMatch in linesToShow) {
                // 检查 matchContext 是否存在且非空
                if (lineMatch.matchContext.isNullOrBlank()) {
                    // 如果 matchContext 为空，则回退到显示单行
                    builder.append(String.format("%6d", lineMatch.lineNumber))
                    builder.append("| ")
                    builder.append(lineMatch.lineContent)
                    builder.appendLine()
                } else {
                    // 处理多行上下文，匹配行位于上下文中间
                    val contextLines = lineMatch.matchContext.lines()
                    val targetLineIndexInContext = (contextLines.size / 2)
                    val matchGroupStartLine = lineMatch.lineNumber - targetLineIndexInContext

                    for ((index, contextLine) in contextLines.withIndex()) {
                        val lineNum = matchGroupStartLine + index
                        val lineNumStr = String.format("%6d", lineNum)
                        if (index == targetLineIndexInContext) {
                            builder.append("$lineNumStr|>$contextLine")
                            builder.appendLine()
                        } else {
                            builder.append("$lineNumStr| $contextLine")
                            builder.appendLine()
                        }
                    }
                    builder.appendLine()
                }
                // Counted once per LineMatch, whether it printed one line or a whole context
                // block.
                displayedMatchGroupsCount++
                }

                // 如果当前文件有隐藏的匹配组，添加提示
                if (hiddenInFile > 0) {
                    builder.appendLine("  ... ($hiddenInFile more match groups collapsed in this file)")
                    hiddenMatchGroupsCount += hiddenInFile
                }


                builder.appendLine()
            }

            // 添加可折叠提示
            if (hiddenMatchGroupsCount > 0) {
                builder.appendLine("=".repeat(60))
                builder.appendLine("To save space, $hiddenMatchGroupsCount match groups were collapsed")
                // totalMatches is the stored field and is not recomputed here, so it can differ
                // from the number of line matches listed.
                builder.appendLine("Displayed $displayedMatchGroupsCount match groups, total $totalMatches matches")
            }
        }

        return builder.toString()
    }
}
