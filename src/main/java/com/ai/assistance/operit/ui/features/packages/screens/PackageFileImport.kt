/*
 * Copies the bytes behind a content URI into a cache-directory file, passes that file's path to
 * the package manager to import, then collects the manager's package lists, enabled names,
 * container details and load errors into one result. Load errors are read both before and after
 * the import so that only changed entries can be reported separately. The temporary copy is
 * removed on exit, whether the import returns or throws.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import android.net.Uri

import com.ai.assistance.operit.core.tools.packTool.PackageManager

import java.io.File

internal suspend fun importPackageFile(
    context: Context,
    uri: Uri,
    fileNameNonNull: String,
    packageManager: PackageManager
): ExternalPackageImportResult {
    val tempFile = File(context.cacheDir, File(fileNameNonNull).name)
    // Only the last path segment is kept, and a name such as ".." still resolves outside cacheDir,
    // so it is rejected here.
    if (tempFile.canonicalFile.parentFile != context.cacheDir.canonicalFile) {
        throw IllegalArgumentException("Invalid package file name: $fileNameNonNull")
    }
    val inputStream = context.contentResolver.openInputStream(uri)
    try {
        // When the resolver returns no stream, nothing is copied.
        inputStream?.use { input ->
            tempFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }

        val previousErrors = packageManager.getPackageLoadErrors()
        val importMessage = packageManager.addPackageFileFromExternalStorage(tempFile.absolutePath)
        val availablePackages = packageManager.getExecutableAvailablePackages(true)
        val allAvailablePackages = packageManager.getAvailablePackages()
        val externalContainers =
            packageManager.getToolPkgPluginContainerDetails(context).associateBy { it.packageName }
        val enabledPackages = packageManager.getEnabledPackageNames()
        val loadErrors = packageManager.getPackageLoadErrors()
        val loadErrorInfos = packageManager.getPackageLoadErrorInfos()
        // This keeps new or altered entries, since a missing previous key reads as null; errors
        // that disappeared are not included.
        val changedLoadErrors = loadErrors.filter { (key, value) ->
            previousErrors[key] != value
        }

        return ExternalPackageImportResult(
            message = importMessage.message,
            marketOrigin = importMessage.marketOrigin,
            availablePackages = availablePackages,
            allAvailablePackages = allAvailablePackages,
            externalToolPkgContainers = externalContainers,
            enabledPackages = enabledPackages,
            packageLoadErrors = loadErrors,
            packageLoadErrorInfos = loadErrorInfos,
            changedPackageLoadErrors = changedLoadErrors
        )
    } finally {
        if (tempFile.exists()) {
            tempFile.delete()
        }
    }
}
