/*
 * Keeps one registry of tool packages in memory and fills it lazily: the first query calls
 * ensureLoaded, which runs reload to read the asset and imported files into the concurrent maps
 * below. The enabled set lives in shared preferences and falls back to each package's default
 * while nothing is stored. ToolPkgLoadOrderResolver decides which enabled containers may load, and
 * its errors feed loadErrors, the chat menu and the query methods. usePackage registers a
 * package's tools, which then run through runPackageTool on a per-package JsEngine, while
 * runToolPkgMainHook runs container hooks; both report counts and logs to the runtime monitor.
 */
package com.ai.assistance.operit.core.tools.packTool

import android.content.Context
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.LocalizedText
import com.ai.assistance.operit.core.tools.PackageTool
import com.ai.assistance.operit.core.tools.PackageToolParameter
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.core.tools.ToolPackage
import com.ai.assistance.operit.core.tools.ToolPackageState
import com.ai.assistance.operit.core.tools.javascript.JsEngine
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.plugins.toolpkg.ToolPkgChatMessageMenuDialogRegistration
import com.ai.assistance.operit.plugins.toolpkg.ToolPkgChatMessageMenuItemRegistration
import com.ai.assistance.operit.plugins.toolpkg.ToolPkgChatRuntimeHookBridge
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * Tool packages: JavaScript files that describe their tools in a METADATA comment, and ".toolpkg"
 * containers (zip with manifest.json, a main script and subpackage scripts). Packages come from
 * the app's assets folder "packages" and from imported files; enabled ones are remembered, and
 * using a package registers its tools with the tool handler as "package:tool", each run on the
 * package's JavaScript engine.
 */
class PackageManager private constructor(
        private val context: Context,
        private val toolHandler: AIToolHandler
) {
    /**
     * Built by details() for each subpackage; enabled only says whether this subpackage's name is
     * in the stored or default enabled set at that moment.
     */
    data class ToolPkgSubpackageInfo(
            val packageName: String,
            val subpackageId: String,
            val displayName: String,
            val description: String,
            val enabled: Boolean,
            val toolCount: Int
    )

    /**
     * Built by details(); the texts are already resolved, and enabled is true when the container's
     * own name or any of its subpackages is in the enabled set.
     */
    data class ToolPkgContainerDetails(
            val packageName: String,
            val displayName: String,
            val description: String,
            val version: String,
            val author: String,
            val sourceType: ToolPkgSourceType,
            val subpackages: List<ToolPkgSubpackageInfo>,
            val logoResourceKey: String?,
            val enabled: Boolean
    )

    /**
     * Filled by readToolPkgLogoBytes with the raw bytes of the logo entry in the container zip and
     * a MIME type chosen from the entry's extension.
     */
    class ToolPkgLogoBytes(val packageName: String, val bytes: ByteArray, val mimeType: String)

    /**
     * Produced by getToolPkgToolboxUiModules; when the manifest left a module's runtime blank,
     * runtime holds the runtime that was asked for.
     */
    data class ToolPkgToolboxUiModule(
            val containerPackageName: String,
            val moduleId: String,
            val runtime: String,
            val title: String,
            val entry: String
    )

    /**
     * packageName is the file name for read failures and the container name for load-order
     * failures; sourcePath is null when sources has no entry for that name.
     */
    data class PackageLoadErrorInfo(val packageName: String, val message: String, val sourcePath: String?)

    /** A package file the user imported, as the market's publish page offers it. */
    data class PublishablePackageSource(
            val isToolPkg: Boolean,
            val fileExtension: String,
            val packageName: String,
            val displayName: String,
            val description: String,
            val author: List<String>,
            val sourcePath: String,
            val inferredVersion: String?,
            val apiVersion: String?
    )

    /**
     * addPackageFileFromExternalStorage fills only message and leaves marketOrigin at its null
     * default.
     */
    data class PackageImportMessage(val message: String, val marketOrigin: String? = null)

    /** A container as read from its manifest. */
    private class LoadedContainer(
            val packageName: String,
            val displayName: LocalizedText,
            val description: LocalizedText,
            val version: String,
            val author: String,
            val sourceType: ToolPkgSourceType,
            val sourcePath: String,
            val mainScript: String?,
            val logo: String?,
            val subpackages: List<ToolPkgSubpackageRuntime>,
            val requires: List<ToolPkgManifestRequirement>,
            val resources: List<ToolPkgManifestResource>,
            val uiModules: List<ToolPkgManifestUiModule>,
            val chatMessageMenuItems: List<ToolPkgRegisteredChatMessageMenuItem>,
            val aiProviders: List<ToolPkgRegisteredAiProvider> = emptyList()
    )

    /**
     * ignoreUnknownKeys lets manifest resources, UI modules, workflow templates and workflow files
     * carry fields that their serializable classes do not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Holds only the enabled-package set, stored under KEY_ENABLED.
     */
    private val prefs = context.getSharedPreferences("tool_packages", Context.MODE_PRIVATE)
    /**
     * Created when the manager is built, so imports can copy into it and reload can list it.
     */
    private val packagesDir = File(context.filesDir, "packages").apply { mkdirs() }
    /**
     * Collects execution counts and log lines, keyed by container name for subpackage tools and
     * hooks and by package name otherwise.
     */
    private val runtimeMonitor = ToolPkgRuntimeMonitor()

    /**
     * Every script package by its METADATA name, including the subpackages of containers.
     */
    private val packages = ConcurrentHashMap<String, ToolPackage>()
    /**
     * The full script text of each package; runPackageTool runs functions from it, because
     * PackageTool.script is left empty.
     */
    private val scripts = ConcurrentHashMap<String, String>()
    /**
     * Origin of each package: "asset:packages/x.js", an absolute file path, "containerPath!entry"
     * for a subpackage, or the container file path under the container's name.
     */
    private val sources = ConcurrentHashMap<String, String>()
    /**
     * Containers keyed by their manifest package_name.
     */
    private val containers = ConcurrentHashMap<String, LoadedContainer>()
    /**
     * Keyed by file name for read failures and by container name for load-order failures; reload
     * clears it.
     */
    private val loadErrors = ConcurrentHashMap<String, PackageLoadErrorInfo>()
    /**
     * Package name to the time usePackage last ran for it; deactivate unregisters tools only for
     * names found here.
     */
    private val activePackages = ConcurrentHashMap<String, Long>()
    /**
     * Engines keyed by a package name, "container#main" or a caller's runtimeContextKey; reload
     * does not clear them.
     */
    private val engines = ConcurrentHashMap<String, JsEngine>()
    /**
     * Volatile so the unlocked check in ensureLoaded sees the write made inside the lock.
     */
    @Volatile private var loaded = false

    // ---- loading ----

    private fun ensureLoaded() {
        // Fast path without the lock once loading has finished.
        if (loaded) return
        synchronized(this) {
            // Checked again under the lock, so two threads arriving together run reload only once.
            if (loaded) return
            reload()
            loaded = true
        }
    }

    /** Reads every package again from the assets and the imported files. */
    fun reload() {
        // Clears the package maps only; enabled preferences, active packages and engines survive a
        // reload.
        packages.clear(); scripts.clear(); sources.clear(); containers.clear(); loadErrors.clear()
        // A failing asset listing counts as no assets; sorting fixes the load order, so a
        // duplicate name always resolves the same way.
        runCatching { context.assets.list("packages") }.getOrNull().orEmpty().sorted().forEach { name ->
            val path = "packages/$name"
            // Each file is read on its own, so one broken package is recorded in loadErrors under
            // its file name and the rest still load.
            runCatching {
                when {
                    // Top-level scripts pass a null container, so a second script with an
                    // already-loaded name throws and is recorded as a load error.
                    name.endsWith(".js") -> addScriptPackage(context.assets.open(path).bufferedReader().use { it.readText() }, "asset:$path", null)
                    name.endsWith(".toolpkg") -> {
                        // ZipFile needs a real file, so an asset container is copied to the cache,
                        // and that cache path becomes its sourcePath for later reads.
                        val tmp = File(context.cacheDir, name)
                        context.assets.open(path).use { input -> tmp.outputStream().use { input.copyTo(it) } }
                        addContainer(tmp, ToolPkgSourceType.ASSET)
                    }
                }
            }.onFailure { loadErrors[name] = PackageLoadErrorInfo(name, it.message ?: it.javaClass.simpleName, "asset:$path") }
        }
        // listFiles returns null when the folder cannot be listed; that case counts as empty.
        packagesDir.listFiles().orEmpty().sortedBy { it.name }.forEach { file ->
            runCatching {
                // Files with any other extension are ignored.
                when (file.extension) {
                    "js" -> addScriptPackage(file.readText(), file.absolutePath, null)
                    "toolpkg" -> addContainer(file, ToolPkgSourceType.EXTERNAL)
                }
            }.onFailure { loadErrors[file.name] = PackageLoadErrorInfo(file.name, it.message ?: it.javaClass.simpleName, file.absolutePath) }
        }
        // Runs after every file is read, because the resolver needs all containers and packages
        // together.
        checkLoadOrder()
    }

    /** Parses the METADATA comment of a package script into its tool package. */
    private fun parseScriptPackage(script: String): ToolPackage {
        val match = Regex("""/\*\s*METADATA\s*([\s\S]*?)\*/""").find(script)
                ?: throw IllegalArgumentException("Package script has no METADATA block")
        // The block must be one JSON object; a malformed block throws and the file lands in
        // loadErrors.
        val meta = JSONObject(match.groupValues[1].trim())
        fun parseTools(tools: JSONArray): List<PackageTool> = List(tools.length()) { i ->
            val t = tools.getJSONObject(i)
            // A tool without "parameters" gets an empty list instead of failing.
            val params = t.optJSONArray("parameters") ?: JSONArray()
            PackageTool(
                    name = t.getString("name"),
                    description = localized(t.opt("description")),
                    parameters = List(params.length()) { j ->
                        val p = params.getJSONObject(j)
                        // Parameter type defaults to "string" and required defaults to true, so a
                        // bare {"name":"q"} becomes a required string parameter.
                        PackageToolParameter(p.getString("name"), localized(p.opt("description")), p.optString("type", "string"), p.optBoolean("required", true))
                    },
                    script = "",
                    advice = t.optBoolean("advice", false)
            )
        }
        // States are optional; each state carries its own tool list, parsed the same way as the
        // top-level tools.
        val states = meta.optJSONArray("states") ?: JSONArray()
        // name is the only required top-level field; the others fall back to empty strings or
        // false.
        return ToolPackage(
                name = meta.getString("name"),
                description = localized(meta.opt("description")),
                version = meta.optString("version", ""),
                author = meta.optString("author", ""),
                category = meta.optString("category", ""),
                enabledByDefault = meta.optBoolean("enabledByDefault", false),
                tools = parseTools(meta.optJSONArray("tools") ?: JSONArray()),
                states = List(states.length()) { i ->
                    val st = states.getJSONObject(i)
                    // A missing condition becomes "", which getActivePackageStateId treats as
                    // holding.
                    ToolPackageState(st.getString("id"), st.optString("condition", ""), parseTools(st.optJSONArray("tools") ?: JSONArray()))
                }
        )
    }

    /**
     * A JSON object becomes per-key text, so {"en":"Search"} keeps the "en" key; any other
     * non-null value becomes plain text through toString.
     */
    private fun localized(value: Any?): LocalizedText =
            when (value) {
                is JSONObject -> LocalizedText(value.keys().asSequence().associateWith { value.getString(it) })
                // A missing field (null) and an explicit JSON null both become empty text.
                null, JSONObject.NULL -> LocalizedText.of("")
                else -> LocalizedText.of(value.toString())
            }

    /**
     * Returns the parsed package so addContainer can build its subpackage entry from it.
     */
    private fun addScriptPackage(script: String, source: String, container: String?): ToolPackage {
        val pkg = parseScriptPackage(script)
        // Only top-level scripts are checked; a subpackage whose name is already present replaces
        // the earlier entry without error.
        if (container == null && packages.containsKey(pkg.name)) throw IllegalStateException("Package ${pkg.name} is defined twice")
        packages[pkg.name] = pkg
        scripts[pkg.name] = script
        sources[pkg.name] = source
        return pkg
    }

    /**
     * Reads the manifest and every subpackage script at load time; the main script is also kept in
     * memory, while logos, templates and UI scripts are read from the file again when asked for.
     */
    private fun addContainer(file: File, sourceType: ToolPkgSourceType) {
        ZipFile(file).use { zip ->
            fun read(path: String): String? = zip.getEntry(path.removePrefix("/"))?.let { e -> zip.getInputStream(e).bufferedReader().use { it.readText() } }
            // A container without manifest.json fails as a whole and is recorded under its file
            // name.
            val manifest = JSONObject(read("manifest.json") ?: throw IllegalArgumentException("manifest.json missing in ${file.name}"))
            val name = manifest.getString("package_name")
            val subs = manifest.optJSONArray("subpackages") ?: JSONArray()
            val subpackages =
                    List(subs.length()) { i ->
                        val s = subs.getJSONObject(i)
                        // A subpackage whose entry is missing throws, so the whole container fails
                        // to load, unlike a missing main script.
                        val script = read(s.getString("entry")) ?: throw IllegalArgumentException("Missing subpackage entry ${s.getString("entry")}")
                        // The "file!entry" source marks this package as living inside a container,
                        // which deletePackage relies on.
                        val pkg = addScriptPackage(script, "${file.absolutePath}!${s.getString("entry")}", name)
                        ToolPkgSubpackageRuntime(
                                packageName = pkg.name,
                                containerPackageName = name,
                                subpackageId = s.getString("id"),
                                displayName = localized(s.opt("display_name") ?: pkg.name),
                                description = localized(s.opt("description") ?: pkg.description.resolve()),
                                enabledByDefault = s.optBoolean("enabled_by_default", false),
                                toolCount = pkg.tools.size
                        )
                    }
            val requires = manifest.optJSONArray("requires") ?: JSONArray()
            // Optional arrays go through kotlinx decoding and become empty lists when absent.
            val resources = manifest.optJSONArray("resources")?.toString()?.let { json.decodeFromString<List<ToolPkgManifestResource>>(it) }.orEmpty()
            val uiModules = manifest.optJSONArray("ui_modules")?.toString()?.let { json.decodeFromString<List<ToolPkgManifestUiModule>>(it) }.orEmpty()
            containers[name] =
                    LoadedContainer(
                            packageName = name,
                            displayName = localized(manifest.opt("display_name") ?: name),
                            description = localized(manifest.opt("description")),
                            version = manifest.optString("version", ""),
                            author = manifest.optString("author", ""),
                            sourceType = sourceType,
                            sourcePath = file.absolutePath,
                            mainScript = manifest.optString("main", "").takeIf { it.isNotBlank() }?.let { read(it) },
                            logo = manifest.optString("logo", "").takeIf { it.isNotBlank() },
                            subpackages = subpackages,
                            requires = List(requires.length()) { i ->
                                val r = requires.getJSONObject(i)
                                // Each requirement needs an id; a blank version becomes null.
                                ToolPkgManifestRequirement(r.getString("id"), r.optString("description", ""), r.optString("version", "").ifBlank { null })
                            },
                            resources = resources,
                            uiModules = uiModules,
                            chatMessageMenuItems = parseMenuItems(manifest.optJSONArray("chat_message_menu_items")),
                            aiProviders = parseAiProviders(manifest.optJSONArray("ai_providers"))
                    )
            // Recorded after the container has been built, under the container's name, so
            // load-order errors and deletion can find the file.
            sources[name] = file.absolutePath
        }
    }

    /**
     * A missing array gives no items; each item must have "id" and "function", or the container
     * fails to load.
     */
    private fun parseMenuItems(items: JSONArray?): List<ToolPkgRegisteredChatMessageMenuItem> =
            if (items == null) emptyList()
            else List(items.length()) { i ->
                val o = items.getJSONObject(i)
                val senders = o.optJSONArray("senders")
                ToolPkgRegisteredChatMessageMenuItem(
                        id = o.getString("id"),
                        title = localized(o.opt("title") ?: o.getString("id")),
                        icon = o.optString("icon", "").ifBlank { null },
                        order = o.optInt("order", 0),
                        senders = if (senders == null) emptyList() else List(senders.length()) { senders.getString(it) },
                        function = o.getString("function"),
                        functionSource = o.optString("function_source", "").ifBlank { null },
                        dialog = o.optJSONObject("dialog")?.let { d -> ToolPkgRegisteredChatMessageMenuDialog(d.getString("screen"), localized(d.opt("title"))) }
                )
            }

    /** AI providers of the manifest; a handler is a function name or {"function", "function_source"}. */
    private fun parseAiProviders(items: JSONArray?): List<ToolPkgRegisteredAiProvider> =
            if (items == null) emptyList()
            else List(items.length()) { i ->
                val o = items.getJSONObject(i)
                // A handler can be an object {"function","function_source"} or a plain name; a
                // blank or absent key falls back to the default, so a provider without
                // "list_models" uses "listModels".
                fun handler(key: String, default: String) = o.optJSONObject(key)
                        ?.let { h -> ToolPkgRegisteredAiProviderHandler(h.getString("function"), h.optString("function_source", "").ifBlank { null }) }
                        ?: ToolPkgRegisteredAiProviderHandler(o.optString(key, "").ifBlank { default })
                ToolPkgRegisteredAiProvider(
                        id = o.getString("id"),
                        displayName = localized(o.opt("display_name") ?: o.getString("id")).resolve(),
                        description = localized(o.opt("description")).resolve(),
                        listModelsHandler = handler("list_models", "listModels"),
                        sendMessageHandler = handler("send_message", "sendMessage"),
                        testConnectionHandler = handler("test_connection", "testConnection"),
                        calculateInputTokensHandler = handler("calculate_input_tokens", "calculateInputTokens")
                )
            }

    /** The AI providers a loadable container registers. */
    fun getToolPkgAiProviders(containerPackageName: String): List<ToolPkgRegisteredAiProvider> {
        ensureLoaded()
        // A container that is disabled or blocked by the resolver reports no providers, even
        // though they were parsed.
        if (loadOrder().orderedContainers.none { it.packageName == containerPackageName }) return emptyList()
        return containers[containerPackageName]?.aiProviders.orEmpty()
    }

    /** Puts the chat-message menu items of the containers that load into the chat's menu. */
    private fun publishChatMenuItems() {
        // Names of the containers the resolver lets load, computed once per publish.
        val loadable = loadOrder().orderedContainers.map { it.packageName }.toSet()
        containers.values.forEach { c ->
            ToolPkgChatRuntimeHookBridge.unregisterContainer(c.packageName)
            if (c.packageName in loadable) {
                c.chatMessageMenuItems.forEach { item ->
                    ToolPkgChatRuntimeHookBridge.registerMenuItem(
                            ToolPkgChatMessageMenuItemRegistration(
                                    containerPackageName = c.packageName,
                                    itemId = item.id,
                                    title = item.title,
                                    icon = item.icon,
                                    order = item.order,
                                    senders = item.senders,
                                    functionName = item.function,
                                    functionSource = item.functionSource,
                                    dialog = item.dialog?.let { ToolPkgChatMessageMenuDialogRegistration(it.screen, it.title) }
                            ))
                }
            }
        }
    }

    /**
     * Gives the resolver only name, version, subpackages and requirements of each container.
     */
    private fun containerRuntimes() = containers.values.map { ToolPkgContainerRuntime(it.packageName, it.version, it.subpackages, it.requires) }

    /** Resolves which enabled containers can load and in what order; records why others cannot. */
    fun resolveLoadOrder(): ToolPkgLoadOrderResult {
        ensureLoaded()
        return loadOrder()
    }

    /**
     * Recomputed on each call from the current maps and enabled set; nothing is cached.
     */
    private fun loadOrder(): ToolPkgLoadOrderResult =
            ToolPkgLoadOrderResolver.resolve(containerRuntimes(), packages.toMap(), enabledSet(), emptyList())

    private fun checkLoadOrder() {
        // Load-order errors are keyed by container name and take the container file as their
        // source path.
        loadOrder().errorsByContainerName.forEach { (name, message) ->
            loadErrors[name] = PackageLoadErrorInfo(name, message, sources[name])
        }
        // Republishing here keeps the chat menu in step with every reload and enable.
        publishChatMenuItems()
    }

    // ---- enabled state ----

    private fun enabledSet(): Set<String> {
        // While nothing is stored, the defaults apply; once any set is stored, even an empty one,
        // the defaults are no longer consulted.
        val stored = prefs.getStringSet(KEY_ENABLED, null)
        return stored
                ?: (packages.values.filter { it.enabledByDefault }.map { it.name } +
                                containers.values.flatMap { c -> c.subpackages.filter { it.enabledByDefault }.map { it.packageName } })
                        .toSet()
    }

    fun getEnabledPackageNames(): List<String> {
        ensureLoaded()
        return enabledSet().sorted()
    }

    fun isPackageEnabled(packageName: String): Boolean {
        ensureLoaded()
        // A container counts as enabled when its own name or any subpackage name is in the set.
        return enabledSet().contains(packageName) ||
                containers[packageName]?.subpackages?.any { enabledSet().contains(it.packageName) } == true
    }

    fun enablePackage(packageName: String): Boolean {
        ensureLoaded()
        // Unknown names change nothing and return false.
        if (!packages.containsKey(packageName) && !containers.containsKey(packageName)) return false
        // For a container with subpackages A (enabled by default) and B (not), only A is enabled;
        // when no subpackage is enabled by default, all of them are, and a plain package enables
        // just itself.
        val names = containers[packageName]?.subpackages?.filter { it.enabledByDefault }?.map { it.packageName }?.ifEmpty { null }
                ?: containers[packageName]?.subpackages?.map { it.packageName }
                ?: listOf(packageName)
        // The container's own name is stored too; enabledSet() supplies the defaults when nothing
        // has been stored yet.
        prefs.edit().putStringSet(KEY_ENABLED, enabledSet() + names + packageName).apply()
        // Re-resolves the load order, so newly loadable containers publish their menu items and
        // newly blocked ones record errors.
        checkLoadOrder()
        return true
    }

    fun disablePackage(packageName: String): Boolean {
        ensureLoaded()
        // Removes the container's subpackages together with the name itself; for a subpackage or
        // plain package this is just the name.
        val names = containers[packageName]?.subpackages?.map { it.packageName }.orEmpty() + packageName
        prefs.edit().putStringSet(KEY_ENABLED, enabledSet() - names.toSet()).apply()
        // Tools stay registered until deactivate removes them; only packages that went through
        // usePackage are affected.
        names.forEach { deactivate(it) }
        publishChatMenuItems()
        return true
    }

    fun setToolPkgSubpackageEnabled(subpackagePackageName: String, enabled: Boolean): Boolean {
        ensureLoaded()
        // Only script packages (including subpackages) are accepted here, not container names.
        if (!packages.containsKey(subpackagePackageName)) return false
        return if (enabled) {
            prefs.edit().putStringSet(KEY_ENABLED, enabledSet() + subpackagePackageName).apply()
            checkLoadOrder()
            true
        } else disablePackage(subpackagePackageName)
    }

    // ---- queries ----

    /** The imported (not built-in) script packages and plugin containers, with their files. */
    fun getPublishablePackageSources(): List<PublishablePackageSource> {
        ensureLoaded()
        // Subpackages are shared only as part of their container file, so they are left out of the
        // script list.
        val inContainers = containers.values.flatMap { c -> c.subpackages.map { it.packageName } }.toSet()
        val scriptSources = packages.values.mapNotNull { pkg ->
            val path = sources[pkg.name] ?: return@mapNotNull null
            // Built-in asset scripts are skipped as well.
            if (pkg.name in inContainers || path.startsWith("asset:")) return@mapNotNull null
            PublishablePackageSource(
                    isToolPkg = false,
                    fileExtension = File(path).extension,
                    packageName = pkg.name,
                    displayName = pkg.name,
                    description = pkg.description.resolve(),
                    author = pkg.author.split(',').map { it.trim() }.filter { it.isNotEmpty() },
                    sourcePath = path,
                    inferredVersion = pkg.version.ifBlank { null },
                    apiVersion = null
            )
        }
        // Only imported containers count; asset containers carry a cache path rather than an
        // "asset:" source, so they are filtered by source type instead.
        val containerSources = containers.values.filter { it.sourceType == ToolPkgSourceType.EXTERNAL }.map { c ->
            PublishablePackageSource(
                    isToolPkg = true,
                    fileExtension = File(c.sourcePath).extension,
                    packageName = c.packageName,
                    displayName = c.displayName.resolve(),
                    description = c.description.resolve(),
                    author = c.author.split(',').map { it.trim() }.filter { it.isNotEmpty() },
                    sourcePath = c.sourcePath,
                    inferredVersion = c.version.ifBlank { null },
                    apiVersion = null
            )
        }
        return scriptSources + containerSources
    }

    fun getAvailablePackages(): Map<String, ToolPackage> {
        ensureLoaded()
        // Sorted by package name; includes every loaded package, enabled or not.
        return packages.toSortedMap()
    }

    /** Packages whose tools can run: all of them, or (when [enabledOnly]) only the enabled ones. */
    fun getExecutableAvailablePackages(enabledOnly: Boolean = false): Map<String, ToolPackage> {
        ensureLoaded()
        val enabled = enabledSet()
        // Containers the resolver refuses; their subpackages are hidden even when enabled.
        val blocked = resolveLoadOrder().errorsByContainerName.keys
        // A package outside any container passes the second test; with enabledOnly, it must also
        // be in the enabled set.
        return packages.filter { (name, _) ->
            val container = containers.values.firstOrNull { c -> c.subpackages.any { it.packageName == name } }
            (!enabledOnly || enabled.contains(name)) && (container == null || container.packageName !in blocked)
        }.toSortedMap()
    }

    fun resolvePackageForDisplay(packageName: String): ToolPackage? {
        ensureLoaded()
        return packages[packageName]
                ?: containers[packageName]?.let { c ->
                    ToolPackage(c.packageName, c.description, c.subpackages.flatMap { packages[it.packageName]?.tools.orEmpty() }, c.version, c.author)
                }
    }

    fun getPackageLoadErrors(): Map<String, String> {
        ensureLoaded()
        // Keeps the message only; the source path is available through getPackageLoadErrorInfos.
        return loadErrors.mapValues { it.value.message }
    }

    fun getPackageLoadErrorInfos(): List<PackageLoadErrorInfo> {
        ensureLoaded()
        return loadErrors.values.sortedBy { it.packageName }
    }

    /**
     * The id of the package's active state: the first declared state whose condition holds (blank
     * or "true"); "" when the package declares no state or none holds.
     */
    fun getActivePackageStateId(packageName: String): String =
            resolvePackageForDisplay(packageName)?.states?.firstOrNull { it.condition.isBlank() || it.condition.trim() == "true" }?.id.orEmpty()

    private fun details(c: LoadedContainer): ToolPkgContainerDetails {
        // Read once so every subpackage and the container flag see the same set.
        val enabled = enabledSet()
        return ToolPkgContainerDetails(
                packageName = c.packageName,
                displayName = c.displayName.resolve(),
                description = c.description.resolve(),
                version = c.version,
                author = c.author,
                sourceType = c.sourceType,
                subpackages = c.subpackages.map {
                    ToolPkgSubpackageInfo(it.packageName, it.subpackageId, it.displayName.resolve(), it.description.resolve(), enabled.contains(it.packageName), it.toolCount)
                },
                logoResourceKey = c.logo,
                enabled = c.subpackages.any { enabled.contains(it.packageName) } || enabled.contains(c.packageName)
        )
    }

    fun getToolPkgContainerDetails(packageName: String, context: Context): ToolPkgContainerDetails {
        ensureLoaded()
        val container = containers[packageName] ?: throw IllegalArgumentException("No tool package container $packageName")
        return details(container)
    }

    fun getToolPkgPluginContainerDetails(context: Context): List<ToolPkgContainerDetails> {
        ensureLoaded()
        return containers.values.sortedBy { it.packageName }.map { details(it) }
    }

    fun getToolPkgToolboxUiModules(runtime: String, context: Context): List<ToolPkgToolboxUiModule> {
        ensureLoaded()
        val enabledContainers = resolveLoadOrder().orderedContainers.map { it.packageName }
        // Follows the resolver's order, so modules of earlier containers come first.
        return enabledContainers.flatMap { name ->
            containers[name]?.uiModules.orEmpty()
                    .filter { it.runtime.isBlank() || it.runtime == runtime }
                    .map { ToolPkgToolboxUiModule(name, it.id, it.runtime.ifBlank { runtime }, it.title.resolve(), it.entry) }
        }
    }

    fun readToolPkgLogoBytes(packageName: String): ToolPkgLogoBytes? {
        ensureLoaded()
        val c = containers[packageName] ?: return null
        val logo = c.logo ?: return null
        return runCatching {
            // The zip is reopened on every call; a missing entry returns null from the whole
            // method, and any other failure also gives null.
            ZipFile(c.sourcePath).use { zip ->
                val entry = zip.getEntry(logo) ?: return null
                // Chosen by extension, case-insensitive: "Logo.PNG" gives image/png, and any
                // extension not listed gives image/jpeg.
                val mime = when (logo.substringAfterLast('.').lowercase()) { "png" -> "image/png"; "webp" -> "image/webp"; "svg" -> "image/svg+xml"; else -> "image/jpeg" }
                ToolPkgLogoBytes(packageName, zip.getInputStream(entry).use { it.readBytes() }, mime)
            }
        }.getOrNull()
    }

    /** Workflow templates of the enabled tool-package containers, with their container's name. */
    fun getToolPkgWorkflowTemplates(): List<Pair<String, ToolPkgManifestWorkflowTemplate>> {
        ensureLoaded()
        // Only containers that can load contribute, in load order.
        return resolveLoadOrder().orderedContainers.flatMap { runtime ->
            val c = containers[runtime.packageName] ?: return@flatMap emptyList()
            // A container whose manifest cannot be read or decoded contributes no templates
            // instead of failing the whole list.
            runCatching { readManifestWorkflowTemplates(c).map { c.packageName to it } }.getOrDefault(emptyList())
        }
    }

    /** A container's workflow template as a new workflow (fresh id), read from the template's resource. */
    fun importToolPkgWorkflowTemplate(containerPackageName: String, templateId: String): Result<Workflow> = runCatching {
        ensureLoaded()
        val c = containers[containerPackageName] ?: throw IllegalArgumentException("No tool package container $containerPackageName")
        val template = readManifestWorkflowTemplates(c).firstOrNull { it.id == templateId }
            ?: throw IllegalArgumentException("No workflow template $templateId in $containerPackageName")
        // The template's resourceKey is looked up in the manifest resources; with no matching
        // resource the key itself is used as the zip path.
        val path = c.resources.firstOrNull { it.key == template.resourceKey }?.path ?: template.resourceKey
        val text = ZipFile(c.sourcePath).use { zip ->
            val entry = zip.getEntry(path.removePrefix("/")) ?: throw IllegalArgumentException("Missing resource $path")
            zip.getInputStream(entry).bufferedReader().use { it.readText() }
        }
        val now = System.currentTimeMillis()
        // The copy gets a new random id and both timestamps set to now, so importing twice gives
        // two distinct workflows.
        json.decodeFromString(Workflow.serializer(), text).copy(id = java.util.UUID.randomUUID().toString(), createdAt = now, updatedAt = now)
    }

    private fun readManifestWorkflowTemplates(c: LoadedContainer): List<ToolPkgManifestWorkflowTemplate> =
            ZipFile(c.sourcePath).use { zip ->
                val manifest = zip.getEntry("manifest.json")?.let { e -> zip.getInputStream(e).bufferedReader().use { it.readText() } } ?: return emptyList()
                JSONObject(manifest).optJSONArray("workflow_templates")?.toString()
                        ?.let { json.decodeFromString<List<ToolPkgManifestWorkflowTemplate>>(it) }.orEmpty()
            }

    /** The entry script of a container's UI module, read from the container file. */
    fun readToolPkgUiModuleScript(containerPackageName: String, uiModuleId: String): String {
        ensureLoaded()
        val c = containers[containerPackageName] ?: throw IllegalArgumentException("No tool package container $containerPackageName")
        val module = c.uiModules.firstOrNull { it.id == uiModuleId } ?: throw IllegalArgumentException("No UI module $uiModuleId in $containerPackageName")
        // Read from the zip on every call; a leading slash in the entry path is ignored.
        return ZipFile(c.sourcePath).use { zip -> zip.getEntry(module.entry.removePrefix("/"))?.let { e -> zip.getInputStream(e).bufferedReader().use { it.readText() } } }
                ?: throw IllegalArgumentException("Missing UI module entry ${module.entry}")
    }

    // ---- import ----

    /** Copies a package file (.js or .toolpkg) into the app's package folder and loads it. */
    fun addPackageFileFromExternalStorage(filePath: String): PackageImportMessage {
        val file = File(filePath)
        if (!file.isFile) return PackageImportMessage("File not found: $filePath")
        // Only ".js" and ".toolpkg" files are accepted, matching what reload reads.
        if (file.extension != "js" && file.extension != "toolpkg") return PackageImportMessage("Not a tool package file: ${file.name}")
        val target = File(packagesDir, file.name)
        // A file of the same name in the package folder is replaced.
        file.copyTo(target, overwrite = true)
        // Reloading under the lock and then setting loaded keeps a concurrent ensureLoaded from
        // starting a second reload.
        synchronized(this) {
            reload()
            loaded = true
        }
        // Looks up failures recorded under the file name, which is how reload keys read failures;
        // load-order errors are keyed by container name.
        val error = loadErrors[target.name]
        return if (error != null) PackageImportMessage("Imported ${file.name}, but it failed to load: ${error.message}")
        else PackageImportMessage("Imported ${file.name}")
    }

    /**
     * Deletes an imported package file (a script or a plugin container): its tools are unregistered,
     * its enabled state dropped, and the packages read again. Built-in packages are not deleted.
     */
    fun deletePackage(packageName: String): Boolean {
        ensureLoaded()
        // Assets ("asset:") and subpackages ("file!entry") cannot be deleted on their own, so both
        // return false.
        val path = sources[packageName]?.takeIf { !it.startsWith("asset:") && '!' !in it } ?: return false
        // Asset containers have a cache file path as their source, so they are refused by source
        // type here.
        if (containers[packageName]?.sourceType == ToolPkgSourceType.ASSET) return false
        // Disabled before the file goes, so its tools are unregistered and its names dropped from
        // the enabled set.
        disablePackage(packageName)
        File(path).delete()
        synchronized(this) {
            reload()
            loaded = true
        }
        return true
    }

    // ---- use and run ----

    private fun containerOf(packageName: String): LoadedContainer? =
            containers.values.firstOrNull { c -> c.subpackages.any { it.packageName == packageName } }

    /**
     * One engine per key, created on first use and kept until released.
     */
    private fun engineFor(key: String): JsEngine = engines.getOrPut(key) { JsEngine(context) }

    /**
     * Activates a package for the AI: registers each of its tools with the tool handler as
     * "package:tool" and returns the text that tells the AI what the package offers.
     */
    fun usePackage(packageName: String): String {
        ensureLoaded()
        val pkg = packages[packageName] ?: return "Package not found: $packageName"
        // Checked before the container, so a disabled package reports that rather than a
        // load-order error.
        if (!isPackageEnabled(packageName)) return "Package is not enabled: $packageName"
        containerOf(packageName)?.let { c ->
            resolveLoadOrder().errorsByContainerName[c.packageName]?.let { return "Package cannot be loaded: $it" }
        }
        // Present for every loaded package, because addScriptPackage fills scripts and packages
        // together.
        val script = scripts.getValue(packageName)
        pkg.tools.forEach { tool ->
            toolHandler.registerTool(
                    name = "$packageName:${tool.name}",
                    descriptionGenerator = { call -> "${tool.description.resolve()} (${call.parameters.joinToString { "${it.name}=${it.value}" }})" },
                    executor = { call: AITool -> runPackageTool(packageName, scripts[packageName] ?: script, tool.name, call) }
            )
        }
        // Marks the package active, so deactivate knows to unregister its tools later.
        activePackages[packageName] = System.currentTimeMillis()
        return buildString {
            appendLine("Using package: $packageName")
            appendLine("Description: ${pkg.description.resolve()}")
            appendLine("Tools:")
            pkg.tools.forEach { t ->
                append("- $packageName:${t.name}: ${t.description.resolve()}")
                // A required string parameter q reads as "q (string, required): ..."; optional
                // ones omit ", required".
                if (t.parameters.isNotEmpty()) append(" Parameters: " + t.parameters.joinToString { "${it.name} (${it.type}${if (it.required) ", required" else ""}): ${it.description.resolve()}" })
                appendLine()
            }
        }
    }

    private fun deactivate(packageName: String) {
        if (activePackages.remove(packageName) != null) {
            // Unregisters the same "package:tool" names usePackage registered.
            packages[packageName]?.tools?.forEach { toolHandler.unregisterTool("$packageName:${it.name}") }
        }
    }

    private fun runPackageTool(packageName: String, script: String, functionName: String, call: AITool): ToolResult {
        // Subpackage tools are counted and logged under their container, so the monitor shows one
        // entry per container.
        val monitorKey = containerOf(packageName)?.packageName ?: packageName
        runtimeMonitor.countExecution(monitorKey)
        runtimeMonitor.log(monitorKey, "info", call.name, "call ${call.parameters.joinToString { "${it.name}=${it.value}" }}")
        // Keyed by the package name, so each package keeps its own engine across calls.
        val engine = engineFor(packageName)
        return try {
            // Parameters go to the function as one map of names to string values.
            val value = engine.executeScriptFunction(script, functionName, call.parameters.associate { it.name to it.value })
            // Logs are drained on both paths, so script output is recorded even when the call
            // throws.
            engine.drainLogs().forEach { runtimeMonitor.log(monitorKey, "log", call.name, it) }
            ToolResult(call.name, true, StringResultData(JsEngine.resultToText(value)))
        } catch (e: Exception) {
            engine.drainLogs().forEach { runtimeMonitor.log(monitorKey, "log", call.name, it) }
            runtimeMonitor.log(monitorKey, "error", call.name, e.message ?: e.javaClass.simpleName)
            // A failed call yields an unsuccessful result with empty output instead of throwing to
            // the tool handler.
            ToolResult(call.name, false, StringResultData(""), "Script error in $packageName:$functionName: ${e.message}")
        }
    }

    /**
     * Runs a hook function of a container's main script (or [inlineFunctionSource]) with the event
     * payload; the payload's fields and `event` / `eventName` are passed as one object.
     */
    fun runToolPkgMainHook(
            containerPackageName: String,
            functionName: String,
            event: String,
            eventName: String,
            inlineFunctionSource: String?,
            eventPayload: Map<String, Any?>,
            onIntermediateResult: ((Any?) -> Unit)? = null,
            runtimeContextKey: String? = null,
            runtimeContextType: String? = null,
            detached: Boolean = false
    ): Result<Any?> {
        ensureLoaded()
        return runCatching {
            val container = containers[containerPackageName] ?: throw IllegalArgumentException("No tool package container $containerPackageName")
            // Non-blank inline source wins over the container's main script; with neither, the
            // call fails.
            val script = inlineFunctionSource?.takeIf { it.isNotBlank() } ?: container.mainScript
                    ?: throw IllegalStateException("$containerPackageName has no main script")
            // Hooks share a "container#main" engine unless the caller names its own context key.
            val engine = engineFor(runtimeContextKey ?: "$containerPackageName#main")
            runtimeMonitor.countExecution(containerPackageName)
            // Added after the payload, so "event", "eventName" and "runtimeContextType" replace
            // payload entries of the same names.
            val payload = eventPayload + mapOf("event" to event, "eventName" to eventName, "runtimeContextType" to runtimeContextType)
            val value = engine.executeScriptFunction(script, functionName, payload)
            // Each drained log line is logged and also handed to onIntermediateResult, after the
            // function has returned.
            engine.drainLogs().forEach { runtimeMonitor.log(containerPackageName, "log", eventName, it); onIntermediateResult?.invoke(it) }
            value
        }.onFailure { runtimeMonitor.log(containerPackageName, "error", eventName, it.message ?: it.javaClass.simpleName) }
    }

    /**
     * Memory comes from the engine keyed by the package name, or else from the container's "#main"
     * hook engine; null when neither exists.
     */
    fun getToolPkgRuntimeMonitorSnapshot(packageName: String): ToolPkgRuntimeMonitor.Snapshot =
            runtimeMonitor.snapshot(packageName, engines[packageName]?.getMemoryUsage() ?: engines["$packageName#main"]?.getMemoryUsage())

    fun clearToolPkgRuntimeMonitorLogs(packageName: String) = runtimeMonitor.clear(packageName)

    /** Frees an engine a screen borrowed for [executionContextKey]. */
    fun releaseToolPkgExecutionEngine(executionContextKey: String, jsEngine: JsEngine) {
        // Removes the map entry only while it still holds this engine; the engine is destroyed
        // either way.
        engines.remove(executionContextKey, jsEngine)
        jsEngine.destroy()
    }

    companion object {
        private const val KEY_ENABLED = "enabled_packages"

        @Volatile private var instance: PackageManager? = null

        fun getInstance(context: Context, toolHandler: AIToolHandler): PackageManager {
            // Keyed on the application context when there is one, so activity contexts share the
            // same manager.
            val app = context.applicationContext ?: context
            // Unlocked fast path; a different context or tool handler leads to a new manager
            // replacing the old one.
            instance?.takeIf { it.context === app && it.toolHandler === toolHandler }?.let { return it }
            return synchronized(this) {
                // Checked again under the lock, so two threads create at most one manager for the
                // same pair.
                instance?.takeIf { it.context === app && it.toolHandler === toolHandler }
                        ?: PackageManager(app, toolHandler).also { instance = it }
            }
        }

        /** The manager made by the app's tool handler, for code that has no context at hand. */
        fun requireInstance(): PackageManager = instance ?: throw IllegalStateException("PackageManager is not created yet")
    }
}
