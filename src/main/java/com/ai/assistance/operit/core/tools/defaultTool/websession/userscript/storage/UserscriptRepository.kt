/*
 * Turns userscript source into stored records, and stored records into page payloads. install
 * parses the // ==UserScript== header block, then in one store update replaces any script of the
 * same name together with its resources. bootstrapPayload reads one snapshot of the store, keeps
 * the enabled scripts whose patterns match the page, and parses each script's header again to list
 * its requires and resources.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import android.content.Context
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptBootstrapPayload
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptExecutionPayload
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptHeaderEntry
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptListItem
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptLogItem
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptRequireEntry
import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptResourceEntry
import java.io.File
import kotlinx.coroutines.flow.Flow

/** Installs, lists and logs the web session's userscripts (// ==UserScript== header format). */
class UserscriptRepository(context: Context, dir: File = File(context.filesDir, "userscripts")) {
    private val store = UserscriptJsonStore(dir)

    fun observeScripts(): Flow<List<UserscriptListItem>> =
            UserscriptRepositoryEntityListFlow(UserscriptsFlow(store.state), this)

    fun observeRecentLogs(limit: Int = 200): Flow<List<UserscriptLogItem>> =
            UserscriptRepositoryObserveRecentLogsFlow(RecentLogsFlow(store.logState, limit))

    fun listInstalledScripts(): List<UserscriptListItem> =
            store.state.value.scripts.map { entityToListItem(it) }
                    .sortedWith(UserscriptRepositoryListInstalledScriptsThenByComparator(UserscriptRepositoryListInstalledScriptsNameComparator()))

    fun entityToListItem(entity: UserscriptEntity): UserscriptListItem =
            UserscriptListItem(entity.id, entity.name, entity.version, entity.description, entity.enabled, entity.matches, entity.sourceUrl, entity.updatedAt)

    private fun headers(code: String): List<UserscriptHeaderEntry> {
        // Text outside the markers is ignored, and a script with no header block yields no
        // entries. A line such as // @name   My Script gives the key name and the value My Script.
        val block = code.substringAfter("// ==UserScript==", "").substringBefore("// ==/UserScript==", "")
        return block.lines().mapNotNull { line ->
            val m = Regex("""^\s*//\s*@(\S+)\s*(.*)$""").find(line) ?: return@mapNotNull null
            UserscriptHeaderEntry(m.groupValues[1], m.groupValues[2].trim())
        }
    }

    /** Installs (or updates, when a script of the same name exists) a userscript from its source. */
    fun install(code: String, sourceUrl: String? = null): UserscriptListItem {
        val h = headers(code)
        fun first(key: String) = h.firstOrNull { it.key == key }?.value
        // A script without @name cannot be stored, because its name is how an update finds the
        // existing script.
        val name = first("name") ?: throw IllegalArgumentException("Userscript has no @name")
        val now = System.currentTimeMillis()
        var saved: UserscriptEntity? = null
        // The name lookup and the choice of id happen inside the locked transform, so two installs
        // cannot take the same nextId.
        store.update { state ->
            val existing = state.scripts.firstOrNull { it.name == name }
            val id = existing?.id ?: state.nextId
            // On an update, the id, the enabled flag and createdAt carry over. @match and @include
            // both become match patterns.
            val entity = UserscriptEntity(
                    id = id, name = name, version = first("version").orEmpty(), description = first("description").orEmpty(), code = code,
                    enabled = existing?.enabled ?: true, matches = h.filter { it.key == "match" || it.key == "include" }.map { it.value },
                    sourceUrl = sourceUrl, runAt = first("run-at") ?: "document-end", createdAt = existing?.createdAt ?: now, updatedAt = now)
            saved = entity
            val resources = h.filter { it.key == "resource" }.mapNotNull { e ->
                val parts = e.value.split(Regex("\\s+"), limit = 2)
                if (parts.size == 2) UserscriptResourceEntity(id, parts[0], parts[1]) else null
            }
            // The old entity and all of its resources are replaced. nextId moves only when a new
            // id was used.
            state.copy(
                    scripts = state.scripts.filter { it.id != id } + entity,
                    resources = state.resources.filter { it.userscriptId != id } + resources,
                    nextId = if (existing == null) state.nextId + 1 else state.nextId)
        }
        return entityToListItem(saved!!)
    }

    fun setEnabled(id: Long, enabled: Boolean) {
        store.update { s -> s.copy(scripts = s.scripts.map { if (it.id == id) it.copy(enabled = enabled, updatedAt = System.currentTimeMillis()) else it }) }
    }

    fun delete(id: Long) {
        // The script's resources go with it, but its log entries stay.
        store.update { s -> s.copy(scripts = s.scripts.filter { it.id != id }, resources = s.resources.filter { it.userscriptId != id }) }
    }

    fun addLog(userscriptId: Long, level: String, message: String, pageUrl: String?) {
        store.updateLogs { s ->
            val entry = UserscriptLogEntity(s.nextId, userscriptId, level, message, pageUrl, System.currentTimeMillis())
            // The newest entry comes first. Past 1000 entries the oldest is dropped, while nextId
            // keeps counting.
            s.copy(logs = (listOf(entry) + s.logs).take(MAX_LOGS), nextId = s.nextId + 1)
        }
    }

    /** The enabled scripts whose @match / @include patterns match [pageUrl], ready to inject. */
    fun bootstrapPayload(pageUrl: String): UserscriptBootstrapPayload {
        // A single snapshot is read, so the scripts and their resources come from the same state.
        val state = store.state.value
        val scripts = state.scripts.sortedWith(UserscriptThenByComparator(UserscriptNameComparator()))
                .filter { it.enabled && it.matches.any { pattern -> matchesPattern(pattern, pageUrl) } }
        return UserscriptBootstrapPayload(scripts.map { s ->
            val h = headers(s.code)
            UserscriptExecutionPayload(
                    id = s.id, name = s.name, code = s.code, runAt = s.runAt, headers = h,
                    requires = h.filter { it.key == "require" }.map { UserscriptRequireEntry(it.value) },
                    resources = state.resources.filter { it.userscriptId == s.id }
                            .sortedWith(UserscriptRepositoryBootstrapResourceKeyComparator())
                            .map { UserscriptResourceEntry(it.resourceKey, it.url) })
        })
    }

    private fun matchesPattern(pattern: String, url: String): Boolean {
        if (pattern == "*" || pattern == "<all_urls>") return true
        val schemeEnd = pattern.indexOf("://")
        val hostEnd = if (schemeEnd < 0) 0 else pattern.indexOf('/', schemeEnd + 3).let { if (it < 0) 0 else it }
        val hostPart = pattern.substring(0, hostEnd).split('*').joinToString("[^/?#]*") { Regex.escape(it) }
        val regex = hostPart + pattern.substring(hostEnd).split('*').joinToString(".*") { Regex.escape(it) }
        return Regex("^$regex$").matches(url)
    }

    companion object {
        const val MAX_LOGS = 1000
    }
}
