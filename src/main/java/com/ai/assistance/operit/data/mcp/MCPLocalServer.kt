/*
 * Keeps the MCP server registry in a StateFlow and in mcp_config.json in the app's files
 * directory, loading the file once at construction. Every change goes through update. update
 * applies a transform to the current MCPConfig under a lock, writes the result to disk and only
 * then publishes it, so the flow only ever shows configs that were written. Server status is held
 * separately, in memory only, and is filled in by updateServerStatus. Servers and plugin metadata
 * are two maps keyed by the same server id, and several methods build a missing server entry from
 * the metadata's endpoint.
 */
package com.ai.assistance.operit.data.mcp

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The app's registry of MCP servers: the "mcpServers" config (command or URL, environment,
 * disabled flag) and the plugin metadata of each server, kept in one JSON file, plus the status of
 * each server as last seen.
 */
class MCPLocalServer private constructor(context: Context) {
    /**
     * Defaults let a partial entry decode; command, args and env describe a local process, and url
     * a remote one.
     */
    @Serializable
    data class ServerConfig(
        val command: String = "",
        val args: List<String> = emptyList(),
        val env: Map<String, String> = emptyMap(),
        val url: String? = null,
        val disabled: Boolean = false
    )

    @Serializable
    data class PluginMetadata(
        val id: String,
        val name: String,
        val description: String = "",
        val logoUrl: String = "",
        val author: String = "",
        val isInstalled: Boolean = false,
        val version: String = "",
        val updatedAt: String = "",
        val category: String = "",
        val repoUrl: String = "",
        val type: String = "local",
        val endpoint: String? = null,
        val connectionType: String = "httpStream",
        val bearerToken: String? = null
    )

    /**
     * Both maps are keyed by server id; an id may have metadata, a server entry, or both.
     */
    @Serializable
    data class MCPConfig(
        val mcpServers: Map<String, ServerConfig> = emptyMap(),
        val pluginMetadata: Map<String, PluginMetadata> = emptyMap()
    )

    /**
     * Held only in memory and not written to the config file.
     */
    data class ServerStatus(val serverId: String, val running: Boolean, val runtimeReady: Boolean, val error: String? = null)

    /**
     * ignoreUnknownKeys lets configs with extra fields decode, and encodeDefaults writes every
     * field to the file.
     */
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = true; encodeDefaults = true }
    private val configFile = File(context.filesDir, "mcp_config.json")
    private val _mcpConfig = MutableStateFlow(load())
    private val _serverStatus = MutableStateFlow<Map<String, ServerStatus>>(emptyMap())

    val mcpConfig: StateFlow<MCPConfig> = _mcpConfig.asStateFlow()
    val serverStatus: StateFlow<Map<String, ServerStatus>> = _serverStatus.asStateFlow()

    /**
     * A missing or unreadable file, or JSON that does not fit MCPConfig, gives an empty config.
     */
    private fun load(): MCPConfig =
        runCatching { json.decodeFromString<MCPConfig>(configFile.readText()) }.getOrDefault(MCPConfig())

    /**
     * The lock makes read, transform, write and publish one step, so two concurrent updates cannot
     * start from the same config and lose one change. The file is written before the flow is set,
     * so if writing throws, the flow keeps the old value.
     */
    private fun update(change: (MCPConfig) -> MCPConfig) {
        synchronized(this) {
            val next = change(_mcpConfig.value)
            configFile.writeText(json.encodeToString(MCPConfig.serializer(), next))
            _mcpConfig.value = next
        }
    }

    suspend fun setServerEnabled(serverId: String, enabled: Boolean) {
        // Creates the server entry when it is missing, taking its url from the plugin's endpoint,
        // so a plugin can be enabled before it has an entry.
        update { c ->
            val server = c.mcpServers[serverId] ?: ServerConfig(url = c.pluginMetadata[serverId]?.endpoint)
            c.copy(mcpServers = c.mcpServers + (serverId to server.copy(disabled = !enabled)))
        }
    }

    /**
     * An id with no server entry counts as disabled.
     */
    fun isServerEnabled(serverId: String): Boolean = _mcpConfig.value.mcpServers[serverId]?.disabled == false

    /**
     * Reflects only the last updateServerStatus; false when none was ever recorded.
     */
    fun isServerLikelyRunning(serverId: String): Boolean = _serverStatus.value[serverId]?.running == true

    fun isPluginRuntimeReady(serverId: String): Boolean = _serverStatus.value[serverId]?.runtimeReady == true

    /** The server's entry of the "mcpServers" config as JSON ("{}" when it has none). */
    fun getPluginConfig(serverId: String): String =
        _mcpConfig.value.mcpServers[serverId]?.let { json.encodeToString(ServerConfig.serializer(), it) } ?: "{}"

    /** Adds or replaces a plugin's metadata and, when given, its server entry. */
    fun addOrUpdatePlugin(metadata: PluginMetadata, server: ServerConfig? = null) {
        // A null server keeps any existing server entry; the metadata is always replaced whole.
        update { c ->
            c.copy(
                pluginMetadata = c.pluginMetadata + (metadata.id to metadata),
                mcpServers = if (server != null) c.mcpServers + (metadata.id to server) else c.mcpServers
            )
        }
    }

    /** Replaces the environment variables the server is started with. */
    fun setServerEnvironment(serverId: String, env: Map<String, String>) {
        // The whole environment map is replaced, not merged; a missing entry is created the same
        // way as in setServerEnabled.
        update { c ->
            val server = c.mcpServers[serverId] ?: ServerConfig(url = c.pluginMetadata[serverId]?.endpoint)
            c.copy(mcpServers = c.mcpServers + (serverId to server.copy(env = env)))
        }
    }

    fun getServerEnvironment(serverId: String): Map<String, String> = _mcpConfig.value.mcpServers[serverId]?.env.orEmpty()

    /**
     * Also drops the in-memory status, so isServerLikelyRunning turns false for this id.
     */
    fun removePlugin(serverId: String) {
        update { c -> c.copy(pluginMetadata = c.pluginMetadata - serverId, mcpServers = c.mcpServers - serverId) }
        _serverStatus.value = _serverStatus.value - serverId
    }

    /**
     * Merges a config JSON of the common form `{"mcpServers": {"id": {...}}}` (or the bare map)
     * into the registry; returns the ids it added or replaced.
     */
    fun mergeConfigJson(configJson: String): List<String> {
        // Invalid JSON throws from the parse, and jsonObject throws when the top level is not an
        // object.
        val root = json.parseToJsonElement(configJson).jsonObject
        // Without a mcpServers key, the root itself is read as the id-to-server map, so every
        // top-level key becomes a server id.
        val servers = (root["mcpServers"] as? JsonObject) ?: root
        // An entry that does not decode as a ServerConfig throws here, before anything is written.
        val parsed = servers.mapValues { (_, value) -> json.decodeFromJsonElement(ServerConfig.serializer(), value) }
        // Existing metadata is kept. A new id gets metadata named after it, typed remote and
        // installed when it has a url; for example, {"a":{"url":"u"}} adds a with type remote and
        // endpoint u.
        update { c ->
            c.copy(
                mcpServers = c.mcpServers + parsed,
                pluginMetadata = c.pluginMetadata + parsed.map { (id, server) ->
                    id to (c.pluginMetadata[id] ?: PluginMetadata(
                        id = id,
                        name = id,
                        isInstalled = server.url != null,
                        type = if (server.url != null) "remote" else "local",
                        endpoint = server.url
                    ))
                }
            )
        }
        return parsed.keys.toList()
    }

    fun updateServerStatus(serverId: String, running: Boolean, runtimeReady: Boolean, error: String? = null) {
        _serverStatus.value = _serverStatus.value + (serverId to ServerStatus(serverId, running, runtimeReady, error))
    }

    companion object {
        @Volatile private var instance: MCPLocalServer? = null
        private var instanceDir: File? = null

        fun getInstance(context: Context): MCPLocalServer {
            val app = context.applicationContext ?: context
            // An instance is reused only for the same filesDir; a context with a different files
            // directory gets a new registry backed by its own file.
            instance?.takeIf { instanceDir == app.filesDir }?.let { return it }
            return synchronized(this) {
                instance?.takeIf { instanceDir == app.filesDir }
                    ?: MCPLocalServer(app).also { instance = it; instanceDir = app.filesDir }
            }
        }
    }
}
