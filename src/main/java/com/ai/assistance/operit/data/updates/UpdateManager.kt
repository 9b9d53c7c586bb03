/*
 * Asks the release address for its latest release, compares that version with the installed one
 * and publishes the outcome as UpdateStatus. checkForUpdates posts Checking, fetches the JSON on
 * the IO dispatcher, and parseRelease turns it into UpToDate, Available (with asset URLs picked by
 * name suffix) or Error. The same status is both returned and posted to updateStatus. getInstance
 * hands out one instance per process.
 */
package com.ai.assistance.operit.data.updates

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * Checks the release server for a newer version. The server answers the latest release as JSON
 * (`tag_name`, `html_url`, `body`, `assets[{name, browser_download_url}]`); its address is the
 * setting [releaseUrl], which points at this machine (localhost) by default.
 * Assets: the `.apk` is the full update, a `.patch` and its `.patch.meta.json` the patch update.
 */
class UpdateManager private constructor(private val context: Context) {

    /**
     * postValue is used because checkForUpdates may run off the main thread; observers see Initial
     * until the first check.
     */
    private val _updateStatus = MutableLiveData<UpdateStatus>(UpdateStatus.Initial)
    val updateStatus: LiveData<UpdateStatus> = _updateStatus

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Address of the latest-release JSON. */
    var releaseUrl: String
        get() = prefs.getString(KEY_RELEASE_URL, null) ?: DEFAULT_RELEASE_URL
        set(value) = prefs.edit().putString(KEY_RELEASE_URL, value).apply()

    /**
     * A missing versionName or a failed lookup gives "0", so any released version compares as
     * newer.
     */
    fun currentVersion(): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }
            .getOrNull() ?: "0"

    suspend fun checkForUpdates(currentVersion: String = currentVersion()): UpdateStatus {
        _updateStatus.postValue(UpdateStatus.Checking)
        val status = withContext(Dispatchers.IO) {
            try {
                // A non-2xx answer returns Error from withContext directly; network failures and
                // malformed JSON end in the catch below.
                PatchUpdateInstaller.client.newCall(Request.Builder().url(releaseUrl).build()).execute().use { response ->
                    if (!response.isSuccessful) return@withContext UpdateStatus.Error("HTTP ${response.code}")
                    parseRelease(JSONObject(response.body?.string().orEmpty()), currentVersion)
                }
            } catch (e: Exception) {
                UpdateStatus.Error(e.message ?: e.javaClass.simpleName)
            }
        }
        _updateStatus.postValue(status)
        return status
    }

    private fun parseRelease(json: JSONObject, currentVersion: String): UpdateStatus {
        // A "v1.4.0" tag becomes "1.4.0".
        val version = json.optString("tag_name").removePrefix("v")
        if (version.isBlank()) return UpdateStatus.Error("No version in release")
        // Equal or older releases both count as up to date.
        if (compareVersions(version, currentVersion) <= 0) return UpdateStatus.UpToDate(currentVersion)
        val assets = json.optJSONArray("assets")
        // Missing assets give an empty list; for each kind, the first asset whose name ends with
        // the suffix wins, and downloadUrl falls back to the release page. "x.patch.meta.json"
        // does not end in ".patch", so the patch and meta picks never take the same asset.
        val urls = (0 until (assets?.length() ?: 0)).map { i ->
            val asset = assets!!.getJSONObject(i)
            asset.optString("name") to asset.optString("browser_download_url")
        }
        val htmlUrl = json.optString("html_url")
        return UpdateStatus.Available(
            newVersion = version,
            updateUrl = htmlUrl,
            releaseNotes = json.optString("body"),
            downloadUrl = urls.firstOrNull { it.first.endsWith(".apk") }?.second ?: htmlUrl,
            patchUrl = urls.firstOrNull { it.first.endsWith(".patch") }?.second,
            metaUrl = urls.firstOrNull { it.first.endsWith(".patch.meta.json") }?.second
        )
    }

    companion object {
        private const val PREFS = "update_settings"
        private const val KEY_RELEASE_URL = "release_url"
        const val DEFAULT_RELEASE_URL = "http://localhost:8090/releases/latest"

        @Volatile private var instance: UpdateManager? = null

        /**
         * Double-checked locking; only the application context is kept, so the singleton holds no
         * Activity.
         */
        fun getInstance(context: Context): UpdateManager =
            instance ?: synchronized(this) {
                instance ?: UpdateManager(context.applicationContext).also { instance = it }
            }

        /** Compares dotted versions number by number ("1.10" > "1.9"); other characters end a part. */
        fun compareVersions(a: String, b: String): Int {
            // Each part keeps its leading digits only: "1.2-beta" gives 1, 2, 0 and "2rc1" gives
            // 2; a part with no leading digits counts as 0.
            val pa = a.removePrefix("v").split('.', '-').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val pb = b.removePrefix("v").split('.', '-').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            // Missing parts count as 0, so "1.2" equals "1.2.0"; "1.10" against "1.9" compares 10
            // with 9 and returns a positive value.
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val c = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
