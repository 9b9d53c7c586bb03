package com.ai.assistance.operit.data.security

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Plugin ids withdrawn by the market (a JSON list the market server publishes: `["id", ...]` or
 * `{"denied": [...]}`), kept across starts. The list's address is a setting ("denylist_url",
 * pointing at the local market stand-in by default).
 */
class PluginDenylistRepository private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("plugin_denylist", Context.MODE_PRIVATE)
    private val _deniedIds = MutableStateFlow(prefs.getStringSet(KEY_IDS, emptySet()).orEmpty())
    val deniedIds: StateFlow<Set<String>> = _deniedIds.asStateFlow()

    var denylistUrl: String
        get() = prefs.getString(KEY_URL, null) ?: DEFAULT_URL
        set(value) { prefs.edit().putString(KEY_URL, value).apply() }

    fun isDenied(pluginId: String): Boolean = pluginId in _deniedIds.value

    /** Fetches the list from [denylistUrl] and keeps it; throws when the server can't be read. */
    suspend fun refreshFromRemote() {
        val text = withContext(Dispatchers.IO) {
            val connection = URL(denylistUrl).openConnection() as HttpURLConnection
            try {
                connection.connectTimeout = 5_000
                connection.readTimeout = 10_000
                if (connection.responseCode !in 200..299) throw IllegalStateException("Denylist server answered HTTP ${connection.responseCode}")
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
        val array = text.trim().let { if (it.startsWith("[")) JSONArray(it) else JSONObject(it).optJSONArray("denied") ?: JSONArray() }
        val ids = List(array.length()) { array.getString(it) }.toSet()
        prefs.edit().putStringSet(KEY_IDS, ids).apply()
        _deniedIds.value = ids
    }

    companion object {
        private const val KEY_IDS = "denied_ids"
        private const val KEY_URL = "denylist_url"
        const val DEFAULT_URL = "http://127.0.0.1:8787/plugins/denylist.json"

        @Volatile private var instance: PluginDenylistRepository? = null

        fun getInstance(context: Context): PluginDenylistRepository =
            instance ?: synchronized(this) { instance ?: PluginDenylistRepository(context.applicationContext ?: context).also { instance = it } }
    }
}
