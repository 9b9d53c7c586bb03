/*
 * Finds workspace directories that no chat history points to, working on the IO dispatcher. It
 * first builds two sets from the histories' workspace paths: directory names for workspaces
 * directly under the app's internal workspace root, and raw path strings for all others. Then it
 * lists the subdirectories of the internal root and of the public Downloads workspace root. Each
 * subdirectory that matches neither set is returned, tagged with the caller's storage label.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.os.Environment
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.util.AppLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun scanUnboundWorkspaces(
        context: Context,
        chatHistories: MutableState<List<ChatHistory>>,
        internalStorageLabel: String,
        externalStorageLabel: String
): List<UnboundWorkspaceInfo> =
        withContext(Dispatchers.IO) {
            val foundWorkspaces = mutableListOf<UnboundWorkspaceInfo>()

            val appInternalWorkspaceRoot = File(context.filesDir, "workspace")
            // Canonical form resolves relative segments and links, so parent comparisons below are
            // not fooled by differently spelled paths.
            val canonicalAppInternalWorkspaceRoot = appInternalWorkspaceRoot.canonicalFile

            // Only workspaces whose canonical parent is exactly the internal root count here. For
            // example, a history workspace of filesDir/workspace/abc yields "abc", while
            // filesDir/workspace/abc/sub yields nothing.
            val usedInternalWorkspaceDirNames =
                    chatHistories.value
                            .mapNotNull { history ->
                                val workspacePath = history.workspace ?: return@mapNotNull null
                                // canonicalFile can throw an IOException. That history is logged
                                // and skipped, so its workspace is treated as unbound.
                                try {
                                    val dir = File(workspacePath).canonicalFile
                                    val parent = dir.parentFile
                                    if (parent?.canonicalFile == canonicalAppInternalWorkspaceRoot) dir.name else null
                                } catch (e: Exception) {
                                    AppLogger.e(
                                            "ChatHistorySettings",
                                            "统计内部工作区绑定失败: chatId=${history.id}, workspace=$workspacePath",
                                            e
                                    )
                                    null
                                }
                            }
                            .toSet()

            // This set is the complement of the one above. Every workspace outside the internal
            // root is kept as the exact string stored in the history, not canonicalized.
            val usedExternalWorkspacePaths =
                    chatHistories.value
                            .mapNotNull { history ->
                                val workspacePath = history.workspace ?: return@mapNotNull null
                                try {
                                    val parent = File(workspacePath).canonicalFile.parentFile
                                    if (parent != null &&
                                                    parent.canonicalFile ==
                                                            canonicalAppInternalWorkspaceRoot
                                    ) {
                                        null
                                    } else {
                                        // The public scan compares this string with a listed
                                        // directory's absolutePath. Only an identical spelling
                                        // counts as a binding.
                                        workspacePath
                                    }
                                } catch (e: Exception) {
                                    AppLogger.e(
                                            "ChatHistorySettings",
                                            "统计外部工作区绑定失败: chatId=${history.id}, workspace=$workspacePath",
                                            e
                                    )
                                    null
                                }
                            }
                            .toSet()

            // The directory filter ignores plain files at the root. listFiles returns null on an
            // I/O error, which the safe call turns into no results.
            if (appInternalWorkspaceRoot.exists() && appInternalWorkspaceRoot.isDirectory) {
                appInternalWorkspaceRoot.listFiles { file -> file.isDirectory }?.forEach { file ->
                    if (file.canonicalFile.name !in usedInternalWorkspaceDirNames) {
                        foundWorkspaces.add(
                                UnboundWorkspaceInfo(
                                        name = file.name,
                                        fullPath = file.absolutePath,
                                        source = internalStorageLabel
                                )
                        )
                    }
                }
            }

            // Directories directly under Downloads/Operit/workspace on shared storage form the
            // second scan source.
            val publicWorkspaceRoot = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Operit/workspace"
            )
            if (publicWorkspaceRoot.exists() && publicWorkspaceRoot.isDirectory) {
                publicWorkspaceRoot.listFiles { file -> file.isDirectory }?.forEach { file ->
                    if (file.absolutePath !in usedExternalWorkspacePaths) {
                        foundWorkspaces.add(
                            UnboundWorkspaceInfo(
                                name = file.name,
                                fullPath = file.absolutePath,
                                source = externalStorageLabel
                            )
                        )
                    }
                }
            }

            // Internal entries come first, then public ones, each in the order listFiles returned
            // them.
            foundWorkspaces
        }
