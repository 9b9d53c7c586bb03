/*
 * Reads and writes the terminal's settings in one SharedPreferences file: the mirror list
 * (built-in sources, then user-added ones kept as a JSON array string), the chosen mirror's id,
 * one SSH config as a JSON object string, and the update check address. Every read parses the
 * stored string again, so nothing is cached in this object, and writes go through apply(). Custom
 * sources get ids starting with custom_, which is how deleteCustomSource tells them from the
 * built-ins.
 */
package com.ai.assistance.operit.terminal.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** 终端设置（SharedPreferences "terminal_prefs"）：镜像源、SSH 配置、更新检查地址 */
class TerminalPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE)

    /**
     * Built-ins come first, then custom sources in the order they were added; an entry lacking id,
     * name or url makes getString throw JSONException.
     */
    fun sourceConfig(): SourceConfig {
        val custom = JSONArray(prefs.getString(KEY_CUSTOM_SOURCES, "[]"))
        val customSources = (0 until custom.length()).map { i ->
            val o = custom.getJSONObject(i)
            MirrorSource(o.getString("id"), o.getString("name"), o.getString("url"))
        }
        return SourceConfig(DEFAULT_SOURCES + customSources)
    }

    /**
     * Defaults to the first built-in id; the elvis only covers the platform's nullable return
     * type.
     */
    var selectedSourceId: String
        get() = prefs.getString(KEY_SELECTED_SOURCE, DEFAULT_SOURCES.first().id) ?: DEFAULT_SOURCES.first().id
        set(value) = prefs.edit().putString(KEY_SELECTED_SOURCE, value).apply()

    /**
     * A selected id with no matching source, such as a custom id whose entry is gone, gives the
     * first built-in rather than null.
     */
    fun selectedSource(): MirrorSource =
        sourceConfig().sources.firstOrNull { it.id == selectedSourceId } ?: DEFAULT_SOURCES.first()

    fun addCustomSource(name: String, url: String): MirrorSource {
        // The id is custom_ followed by System.currentTimeMillis(), and that prefix is what
        // deleteCustomSource checks.
        val source = MirrorSource("custom_${System.currentTimeMillis()}", name, url)
        // The whole array is read, the new entry appended, and the array written back.
        val custom = JSONArray(prefs.getString(KEY_CUSTOM_SOURCES, "[]"))
        custom.put(JSONObject().put("id", source.id).put("name", source.name).put("url", source.url))
        prefs.edit().putString(KEY_CUSTOM_SOURCES, custom.toString()).apply()
        return source
    }

    /** Only custom_* sources can be removed; a removed selected source falls back to the default. */
    fun deleteCustomSource(id: String) {
        if (!id.startsWith("custom_")) return
        val custom = JSONArray(prefs.getString(KEY_CUSTOM_SOURCES, "[]"))
        val kept = JSONArray()
        for (i in 0 until custom.length()) {
            // Every entry with the matching id is dropped; the rest keep their order.
            if (custom.getJSONObject(i).getString("id") != id) kept.put(custom.getJSONObject(i))
        }
        val editor = prefs.edit().putString(KEY_CUSTOM_SOURCES, kept.toString())
        // The pruned list and the reset selection go through one editor, so they are applied
        // together.
        if (selectedSourceId == id) editor.putString(KEY_SELECTED_SOURCE, DEFAULT_SOURCES.first().id)
        editor.apply()
    }

    fun loadSshConfig(): SSHConfig? {
        // With nothing stored the result is null; saveSshConfig(null) removes the key to return to
        // this state.
        val json = prefs.getString(KEY_SSH_CONFIG, null) ?: return null
        val o = JSONObject(json)
        // An authType that is missing or names no enum constant makes valueOf throw, and
        // runCatching turns that into PASSWORD.
        return SSHConfig(
            host = o.getString("host"),
            port = o.optInt("port", 22),
            username = o.getString("username"),
            authType = runCatching { SSHAuthType.valueOf(o.optString("authType")) }.getOrDefault(SSHAuthType.PASSWORD),
            password = o.optString("password"),
            privateKeyPath = o.optString("privateKeyPath"),
            passphrase = o.optString("passphrase"),
            enableKeepAlive = o.optBoolean("enableKeepAlive"),
            keepAliveInterval = o.optInt("keepAliveInterval", 30),
            enableReverseTunnel = o.optBoolean("enableReverseTunnel"),
            remoteTunnelPort = o.optInt("remoteTunnelPort", 2222),
            localSshPort = o.optInt("localSshPort", 22),
            localSshUsername = o.optString("localSshUsername"),
            localSshPassword = o.optString("localSshPassword")
        )
    }

    fun saveSshConfig(config: SSHConfig?) {
        if (config == null) {
            prefs.edit().remove(KEY_SSH_CONFIG).apply()
            return
        }
        // Keys match the ones loadSshConfig reads; authType is stored by enum name so valueOf can
        // restore it.
        val o = JSONObject()
            .put("host", config.host).put("port", config.port).put("username", config.username)
            .put("authType", config.authType.name).put("password", config.password)
            .put("privateKeyPath", config.privateKeyPath).put("passphrase", config.passphrase)
            .put("enableKeepAlive", config.enableKeepAlive).put("keepAliveInterval", config.keepAliveInterval)
            .put("enableReverseTunnel", config.enableReverseTunnel).put("remoteTunnelPort", config.remoteTunnelPort)
            .put("localSshPort", config.localSshPort).put("localSshUsername", config.localSshUsername)
            .put("localSshPassword", config.localSshPassword)
        prefs.edit().putString(KEY_SSH_CONFIG, o.toString()).apply()
    }

    /** Where UpdateChecker asks for the latest version; by default a server on this machine. */
    var updateCheckUrl: String
        get() = prefs.getString(KEY_UPDATE_URL, DEFAULT_UPDATE_URL) ?: DEFAULT_UPDATE_URL
        set(value) = prefs.edit().putString(KEY_UPDATE_URL, value).apply()

    companion object {
        private const val KEY_CUSTOM_SOURCES = "custom_sources"
        private const val KEY_SELECTED_SOURCE = "mirror_source"
        private const val KEY_SSH_CONFIG = "ssh_config"
        private const val KEY_UPDATE_URL = "update_check_url"
        const val DEFAULT_UPDATE_URL = "http://localhost:8080/terminal/latest.json"

        // The first entry is the fallback for every missing or removed selection, so reordering
        // this list changes the default mirror.
        val DEFAULT_SOURCES = listOf(
            MirrorSource("official", "Official", "http://deb.debian.org/debian"),
            MirrorSource("tuna", "Tsinghua TUNA", "https://mirrors.tuna.tsinghua.edu.cn/debian"),
            MirrorSource("ustc", "USTC", "https://mirrors.ustc.edu.cn/debian"),
            MirrorSource("aliyun", "Aliyun", "https://mirrors.aliyun.com/debian")
        )
    }
}
