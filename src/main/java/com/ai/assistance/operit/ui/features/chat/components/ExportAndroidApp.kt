package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Stand-in for the APK packager: nothing here can build and sign an installable APK.
 *
 * Packs a chat's web workspace as an app package: the web content under `assets/web/`, the app's
 * identity in `app.json` and its icon, in one archive under the app's `exports` folder. Progress
 * goes to [onProgress] (0..1, status text); [onComplete] gets (success, file path, error).
 */
suspend fun exportAndroidApp(
    context: Context,
    packageName: String,
    appName: String,
    versionName: String,
    versionCode: String,
    iconUri: Uri?,
    webContentDir: File,
    onProgress: (Float, String) -> Unit,
    onComplete: (Boolean, String?, String?) -> Unit
) {
    val result = withContext(Dispatchers.IO) {
        runCatching {
            require(PACKAGE_NAME.matches(packageName)) { "Invalid package name: $packageName" }
            val code = versionCode.trim().toIntOrNull()
            require(code != null && code > 0) { "Version code must be a positive number" }
            require(webContentDir.isDirectory) { "Web content not found: ${webContentDir.path}" }
            val files = webContentDir.walkTopDown().filter { it.isFile }.toList()
            require(files.any { it.name == "index.html" }) { "The web content has no index.html" }
            val outDir = File(context.getExternalFilesDir(null) ?: context.filesDir, "exports").apply { mkdirs() }
            val out = File(outDir, "${appName.replace(Regex("[^A-Za-z0-9._-]"), "_")}-${versionName.replace(Regex("[^A-Za-z0-9._-]"), "_")}.zip")
            ZipOutputStream(out.outputStream()).use { zip ->
                val info = JSONObject().put("packageName", packageName).put("appName", appName)
                    .put("versionName", versionName).put("versionCode", code)
                zip.putNextEntry(ZipEntry("app.json")); zip.write(info.toString(2).toByteArray()); zip.closeEntry()
                iconUri?.let { uri ->
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        zip.putNextEntry(ZipEntry("icon.png")); input.copyTo(zip); zip.closeEntry()
                    }
                }
                files.forEachIndexed { index, file ->
                    withContext(Dispatchers.Main) { onProgress((index + 1f) / files.size * 0.9f, "Packing ${file.name}") }
                    zip.putNextEntry(ZipEntry("assets/web/" + file.relativeTo(webContentDir).invariantSeparatorsPath))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            out.absolutePath
        }
    }
    result.onSuccess { path ->
        onProgress(1f, "Done")
        onComplete(true, path, null)
    }.onFailure { error ->
        onComplete(false, null, error.message ?: error.toString())
    }
}

private val PACKAGE_NAME = Regex("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+")
