/*
 * Fetches a small JSON document from the update URL saved in TerminalPrefs and compares its
 * version with the installed app's versionName. The result is reported through toasts and the
 * returned UpdateInfo. Network work runs on the IO dispatcher, while toasts are posted to the main
 * looper. Any failure, from connecting to parsing the JSON, is logged and turned into null.
 */
package com.ai.assistance.operit.terminal.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.ai.assistance.operit.terminal.data.TerminalPrefs
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 终端更新检查：向设置中的地址（默认本机 localhost）请求 {"version", "url", "notes"}，
 * 与当前版本比较。silent 时只在有新版本时提示。
 */
class UpdateChecker(private val context: Context) {

    data class UpdateInfo(
        val currentVersion: String,
        val latestVersion: String,
        val downloadUrl: String,
        val notes: String
    ) {
        /**
         * True only for a strictly greater latest version, so an equal or older one means no
         * update.
         */
        val hasUpdate: Boolean get() = compareVersions(latestVersion, currentVersion) > 0
    }

    suspend fun checkForUpdates(silent: Boolean): UpdateInfo? = withContext(Dispatchers.IO) {
        val url = TerminalPrefs(context).updateCheckUrl
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Connecting and reading each give up after five seconds, raising an exception that is
            // caught below.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            val body = try {
                // Any status other than 200 is thrown, so it takes the shared failure path with
                // its log entry and toast.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("HTTP ${connection.responseCode}")
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // Runs on success and on failure alike.
                connection.disconnect()
            }
            val json = JSONObject(body)
            // version is required, and getString throws if it is absent; url and notes fall back
            // to empty strings.
            val info = UpdateInfo(
                currentVersion = currentVersion(),
                latestVersion = json.getString("version"),
                downloadUrl = json.optString("url"),
                notes = json.optString("notes")
            )
            // A newer version is announced even in silent mode, while an up-to-date result is
            // announced only when not silent.
            if (info.hasUpdate) {
                toast("Terminal update ${info.latestVersion} available")
            } else if (!silent) {
                toast("Terminal is up to date (${info.currentVersion})")
            }
            info
        } catch (e: Exception) {
            Log.w("UpdateChecker", "Update check at $url failed", e)
            if (!silent) toast("Update check failed: ${e.message}")
            null
        }
    }

    /**
     * Falls back to 0 when the lookup throws or yields no versionName, so a latest version such as
     * 1.0 counts as an update.
     */
    private fun currentVersion(): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
            ?: "0"

    private fun toast(text: String) {
        // Posted to the main looper because the caller runs on an IO thread.
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        /** Compares dotted versions number by number; missing parts count as 0. */
        fun compareVersions(a: String, b: String): Int {
            // v1.2.10 becomes [1, 2, 10], and 1.3.0-beta becomes [1, 3, 0, 0] because a
            // non-numeric part counts as 0.
            val pa = a.trim().removePrefix("v").split('.', '-').map { it.toIntOrNull() ?: 0 }
            val pb = b.trim().removePrefix("v").split('.', '-').map { it.toIntOrNull() ?: 0 }
            // Walks to the longer length and treats missing parts as 0, so 1.2 equals 1.2.0 and
            // 1.2.10 beats 1.2.9.
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val d = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
                if (d != 0) return d
            }
            return 0
        }
    }
}
