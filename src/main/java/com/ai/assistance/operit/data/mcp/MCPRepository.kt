/*
 * Manages MCP plugins on top of MCPLocalServer's registry. It installs local plugins by extracting
 * a zip into mcp_plugins/<id>, adds remote servers by endpoint, and uninstalls plugins. It also
 * keeps each plugin's isInstalled flag and the installedPluginIds flow in line with the folders on
 * disk and the config. Installs and removals end with syncInstalledStatus, and file and network
 * work runs on Dispatchers.IO. Talking to a server goes through clientFor, which builds a new
 * MCPHttpClient for each call; listTools and callTool initialize it first, and registerTools hands
 * each listed tool to the AI tool handler.
 */
package com.ai.assistance.operit.data.mcp

import android.content.Context
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.mcp.MCPToolExecutor
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * MCP plugins: installs (from a zip file or a repository archive), remote servers, which plugins
 * are installed, and talking to a plugin's server (list its tools, call one).
 */
class MCPRepository private constructor(private val context: Context) {
    /**
     * The shared registry; getInstance rebuilds this repository when that registry instance
     * changes.
     */
    private val localServer = MCPLocalServer.getInstance(context)
    val pluginsDir = File(context.filesDir, "mcp_plugins")
    private val _installedPluginIds = MutableStateFlow<Set<String>>(emptySet())
    val installedPluginIds: StateFlow<Set<String>> = _installedPluginIds.asStateFlow()

    /** Re-reads which plugins are installed (a plugin folder, or a remote endpoint) and records it in their metadata. */
    suspend fun syncInstalledStatus() = withContext(Dispatchers.IO) {
        // Works from one snapshot of the config; the addOrUpdatePlugin calls below only correct
        // flags and do not change which ids count as installed.
        val config = localServer.mcpConfig.value
        val folders = pluginsDir.listFiles().orEmpty().filter { it.isDirectory }.map { it.name }.toSet()
        // An id is installed when it has a folder, is remote with a non-blank endpoint, or has a
        // server url. Folders with a server entry but no metadata count too, while a folder with
        // neither metadata nor a server entry does not.
        val installed = config.pluginMetadata.values.filter { meta ->
            meta.id in folders || (meta.type == "remote" && !meta.endpoint.isNullOrBlank()) || config.mcpServers[meta.id]?.url != null
        }.map { it.id }.toSet() + folders.filter { it in config.mcpServers }
        // Only entries whose flag is wrong are rewritten, each through its own file write.
        config.pluginMetadata.values.filter { it.isInstalled != (it.id in installed) }.forEach {
            localServer.addOrUpdatePlugin(it.copy(isInstalled = it.id in installed))
        }
        _installedPluginIds.value = installed
    }

    suspend fun addRemoteServer(metadata: MCPLocalServer.PluginMetadata) {
        // The server entry gets url = endpoint, so clientFor can fall back to it.
        localServer.addOrUpdatePlugin(metadata.copy(type = "remote", isInstalled = true), MCPLocalServer.ServerConfig(url = metadata.endpoint))
        syncInstalledStatus()
    }

    /** Unpacks a plugin zip into the plugin's folder and registers it. */
    suspend fun installFromZip(
        metadata: MCPLocalServer.PluginMetadata,
        zipPath: String,
        onProgress: (InstallProgress) -> Unit
    ): InstallResult = withContext(Dispatchers.IO) {
        runCatching {
            onProgress(InstallProgress.Preparing)
            // Canonical, so the containment check below compares resolved paths.
            val target = File(pluginsDir, metadata.id).canonicalFile
            // Any earlier install of this id is removed first, so files from the older version do
            // not remain.
            target.deleteRecursively()
            target.mkdirs()
            // At least 1, so the percent division below can never divide by zero.
            val total = File(zipPath).length().coerceAtLeast(1)
            var read = 0L
            ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    val out = File(target, entry.name).canonicalFile
                    // An entry whose name resolves outside target, for example through .., stops
                    // the install with an error.
                    require(out == target || out.path.startsWith(target.path + File.separator)) { "Zip entry outside the plugin folder: ${entry.name}" }
                    if (entry.isDirectory) out.mkdirs() else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { zip.copyTo(it) }
                        // Progress counts compressed bytes against the zip's size, and an unknown
                        // compressedSize of -1 counts as 0; 300 of 1000 bytes gives
                        // Extracting(30).
                        read += entry.compressedSize.coerceAtLeast(0)
                        onProgress(InstallProgress.Extracting((read * 100 / total).toInt().coerceIn(0, 100)))
                    }
                }
            }
            // Registered only after every entry has been extracted.
            localServer.addOrUpdatePlugin(metadata.copy(isInstalled = true), localServerConfig(target))
            syncInstalledStatus()
            onProgress(InstallProgress.Finished)
            // The cast types the runCatching result as InstallResult, so getOrElse can return
            // Error.
            InstallResult.Success(target.path) as InstallResult
        }.getOrElse { onProgress(InstallProgress.Finished); InstallResult.Error(it.message ?: it.javaClass.simpleName) }
    }

    /** Downloads the repository's archive (`<repoUrl>/archive/HEAD.zip`) and installs it like a zip. */
    suspend fun installFromRepository(
        metadata: MCPLocalServer.PluginMetadata,
        onProgress: (InstallProgress) -> Unit
    ): InstallResult = withContext(Dispatchers.IO) {
        // The temp file is deleted in finally, after success and after failure alike.
        val zip = File.createTempFile("mcp_", ".zip")
        try {
            // -1 marks progress as unknown, since the download reports none.
            onProgress(InstallProgress.Downloading(-1))
            // Trailing slashes are trimmed, so a repoUrl ending in / still gives
            // <repoUrl>/archive/HEAD.zip.
            URL(metadata.repoUrl.trimEnd('/') + "/archive/HEAD.zip").openStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
            // installFromZip catches its own errors, so the catch below handles download failures.
            installFromZip(metadata, zip.path, onProgress)
        } catch (e: Exception) {
            onProgress(InstallProgress.Finished)
            InstallResult.Error(e.message ?: e.javaClass.simpleName)
        } finally {
            zip.delete()
        }
    }

    suspend fun uninstall(pluginId: String): InstallResult = withContext(Dispatchers.IO) {
        // Deleting a folder that is not there does nothing; the result is Success with an empty
        // path either way.
        File(pluginsDir, pluginId).deleteRecursively()
        localServer.removePlugin(pluginId)
        syncInstalledStatus()
        // The server's tools were registered as "<plugin>:<tool>"; the AI must not call a server that is gone.
        AIToolHandler.getInstance(context).let { handler ->
            handler.getAllToolNames().filter { it.startsWith("$pluginId:") }.forEach(handler::unregisterTool)
        }
        InstallResult.Success("")
    }

    /** A plugin folder's server entry: its mcp.json / package.json start command when it has one. */
    private fun localServerConfig(folder: File): MCPLocalServer.ServerConfig {
        // Only mcp.json is read; without it the entry has an empty command and no url, and a
        // malformed mcp.json throws, which fails the install.
        val manifest = File(folder, "mcp.json").takeIf { it.isFile }?.let { JSONObject(it.readText()) }
        return MCPLocalServer.ServerConfig(
            command = manifest?.optString("command", "").orEmpty(),
            url = manifest?.optString("url", "")?.ifBlank { null }
        )
    }

    private fun clientFor(pluginId: String): MCPHttpClient {
        val config = localServer.mcpConfig.value
        val meta = config.pluginMetadata[pluginId]
        // The metadata endpoint is used first; a blank one falls back to the server entry's url.
        val endpoint = meta?.endpoint?.ifBlank { null } ?: config.mcpServers[pluginId]?.url
            ?: throw IllegalStateException("MCP server $pluginId has no endpoint to connect to")
        return MCPHttpClient(endpoint, meta?.bearerToken)
    }

    /** Connects to the plugin's server and lists its tools; records whether it answered. */
    internal suspend fun listTools(pluginId: String): List<UnifiedToolInfo> = withContext(Dispatchers.IO) {
        try {
            // A new client for each call, so no session carries over between calls.
            val client = clientFor(pluginId)
            // initialize comes first, so the session id it returns is sent with tools/list.
            client.initialize()
            client.listTools().also { localServer.updateServerStatus(pluginId, running = true, runtimeReady = true) }
        } catch (e: Exception) {
            // The failure is recorded in the server status, then rethrown to the caller.
            localServer.updateServerStatus(pluginId, running = false, runtimeReady = false, error = e.message)
            throw e
        }
    }

    /** Calls one tool of the plugin's server with arguments given as a JSON object. */
    suspend fun callTool(pluginId: String, toolName: String, argumentsJson: String): String = withContext(Dispatchers.IO) {
        val client = clientFor(pluginId)
        client.initialize()
        // Blank arguments become an empty object; any other invalid JSON throws.
        client.callTool(toolName, JSONObject(argumentsJson.ifBlank { "{}" }))
    }

    /** Registers each tool of the plugin's server with the AI tool handler as "<plugin>:<tool>". */
    suspend fun registerTools(pluginId: String, handler: AIToolHandler): List<String> =
        listTools(pluginId).map { info ->
            val name = "$pluginId:${info.name}"
            // Each tool's executor is bound to this repository, the plugin id and the tool's own
            // name, the three values callTool needs.
            registerToolWithHandler(handler, name, MCPToolExecutor(this, pluginId, info.name), info)
            name
        }

    companion object {
        @Volatile private var instance: MCPRepository? = null

        fun getInstance(context: Context): MCPRepository {
            val server = MCPLocalServer.getInstance(context)
            // A repository is reused only while it wraps the current MCPLocalServer instance.
            instance?.takeIf { it.localServer === server }?.let { return it }
            return synchronized(this) {
                instance?.takeIf { it.localServer === server } ?: MCPRepository(context.applicationContext ?: context).also { instance = it }
            }
        }
    }
}
