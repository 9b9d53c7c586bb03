/*
 * Tests UserscriptRepository: installing parses a script's header, the scripts are listed in name
 * order, and scripts and logs are saved so a new instance reads them back. bootstrapPayload picks
 * the enabled scripts whose @match covers a page URL and lists their resources by name. Further
 * tests check that a wildcard host is not matched by a URL that only names that host in its path,
 * and that an unreadable store file is kept aside when a new one is written.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserscriptRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The resources are declared as "css" before "an", so the payload's sorted order can be
     * checked.
     */
    private fun script(name: String, match: String) = """
        // ==UserScript==
        // @name        $name
        // @version     1.0
        // @match       $match
        // @resource    css https://example.org/b.css
        // @resource    an https://example.org/a.css
        // ==/UserScript==
        console.log('hi');
    """.trimIndent()

    @Test
    fun installedScriptsAreSortedPersistedAndMatchedToPages() = runBlocking {
        val repo = UserscriptRepository(context)
        repo.install(script("beta", "https://example.org/*"))
        val alpha = repo.install(script("Alpha", "https://other.net/*"))
        repo.addLog(alpha.id, "info", "ran", "https://other.net/x")

        // A new repository reads the same files back.
        val reopened = UserscriptRepository(context)
        // "Alpha" is listed before "beta" even though it was installed second.
        assertEquals(listOf("Alpha", "beta"), reopened.observeScripts().first().map { it.name })
        assertEquals("ran", reopened.observeRecentLogs(10).first().single().message)

        val payload = reopened.bootstrapPayload("https://example.org/page")
        // Only beta's pattern covers the example.org page, so it is the only script in the
        // payload.
        assertEquals(listOf("beta"), payload.scripts.map { it.name })
        // The resources come back sorted by name, "an" then "css", not in declaration order.
        assertEquals(listOf("an", "css"), payload.scripts.single().resources.map { it.name })

        reopened.setEnabled(payload.scripts.single().id, false)
        // After beta is disabled, no script is left for the page.
        assertTrue(reopened.bootstrapPayload("https://example.org/page").scripts.isEmpty())
    }

    @Test
    fun wildcardHostDoesNotMatchAnotherSiteWhosePathNamesTheHost() {
        val repo = UserscriptRepository(context)
        repo.install(script("gamma", "https://*.example.org/*"))
        // The host here is web.archive.org; example.org appears only in the path, so the
        // wildcard-host pattern must not match.
        assertTrue(repo.bootstrapPayload("https://web.archive.org/web/2024/https://www.example.org/").scripts.isEmpty())
        assertEquals(listOf("gamma"), repo.bootstrapPayload("https://www.example.org/page").scripts.map { it.name })
    }

    @Test
    fun unreadableScriptStoreIsKeptAsideWhenTheNextInstallWritesANewOne() {
        val dir = File(context.filesDir, "userscripts_unreadable").apply { mkdirs() }
        // The store is truncated JSON that cannot be parsed.
        File(dir, "userscripts.json").writeText("{\"scripts\": [")
        // The constructor takes an explicit folder, so this test does not touch the default store.
        UserscriptRepository(context, dir).install(script("delta", "https://example.org/*"))
        // The unreadable file is kept under a name starting "userscripts.json.corrupt-", with its
        // original text unchanged.
        assertTrue(dir.listFiles()!!.any { it.name.startsWith("userscripts.json.corrupt-") && it.readText() == "{\"scripts\": [" })
    }
}
