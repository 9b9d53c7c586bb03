/*
 * Checks ArtifactMarketViewModel against StandInMarketServer. A script package imported into the
 * view model's package manager is listed as an artifact and published with its file and metadata.
 * A new version of the entry is accepted only when its version is higher. The second test calls
 * comparePublishVersions and inferArtifactType directly.
 */
package com.ai.assistance.operit.ui.features.packages.screens.artifact

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.data.api.MarketStatsApiService
import com.ai.assistance.operit.stubs.market.StandInMarketServer
import com.ai.assistance.operit.ui.features.packages.market.PublishArtifactType
import com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel.ArtifactMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.artifact.viewmodel.comparePublishVersions
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArtifactMarketViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StandInMarketServer().start()

    /**
     * Runs at construction, before each test and after its server has started, so all calls go to
     * that server.
     */
    init {
        MarketStatsApiService.getInstance(app).baseUrl = server.baseUrl
        GitHubApiService(app).baseUrl = server.gitHubBaseUrl
    }

    @After
    fun stop() = server.stop()

    /**
     * The METADATA version 1.2.0 is expected as the draft's version. The uploaded asset must
     * return this exact text.
     */
    private val script = """
        /* METADATA
        {"name": "clock_pkg", "description": "Tells the time", "version": "1.2.0", "author": "mia",
         "tools": [{"name": "now", "description": "Now", "parameters": []}]}
        */
        function now() { return Date.now(); }
        """.trimIndent()

    @Test
    fun importedPackageIsPublishedWithItsFileThenGetsANewerVersionOnly() = runBlocking {
        MCPMarketViewModel(app).signIn("mia").getOrThrow()
        val viewModel = ArtifactMarketViewModel(app)
        val file = File(app.cacheDir, "clock_pkg.js").apply { writeText(script) }
        viewModel.packageManager.addPackageFileFromExternalStorage(file.path)
        viewModel.refreshArtifacts()
        val artifact = viewModel.artifacts.value.single { it.packageName == "clock_pkg" }
        assertEquals(PublishArtifactType.SCRIPT, artifact.type)

        viewModel.selectArtifact(artifact)
        assertEquals("1.2.0", viewModel.draft.value.version)
        val entry = viewModel.publish(null).getOrThrow()
        assertEquals("script", entry.type)
        assertEquals("Tells the time", entry.description)
        // Reads the asset URL back, so the file's contents, not just an entry, were published.
        assertEquals(script, URL(entry.asset!!.url).readText())

        // The draft after reselecting carries 1.2.0 again, equal to the published version, so
        // publishing it as a new version fails.
        viewModel.startVersion(entry)
        viewModel.selectArtifact(artifact)
        assertTrue(viewModel.publish(entry).isFailure)
        // 1.10.0 is above 1.2.0 when parts compare as numbers, 10 against 2, even though as a
        // string it sorts first.
        viewModel.updateDraft { it.copy(version = "1.10.0") }
        assertEquals("1.10.0", viewModel.publish(entry).getOrThrow().latestVersion)
    }

    @Test
    fun versionsCompareByNumberAndOnlyScriptsAndContainersArePublished() {
        // The second parts compare as numbers, 10 > 9. A leading v is ignored and a missing part
        // matches zero, so v1.0 equals 1.0.0, and here beta sorts before rc.
        assertTrue(comparePublishVersions("1.10.0", "1.9.9") > 0)
        assertEquals(0, comparePublishVersions("v1.0", "1.0.0"))
        assertTrue(comparePublishVersions("1.0.0-beta", "1.0.0-rc") < 0)
        val viewModel = ArtifactMarketViewModel(app)
        // true with zip gives PACKAGE, and false with JS gives SCRIPT, so the extension's case is
        // ignored. txt gives null.
        assertEquals(PublishArtifactType.PACKAGE, viewModel.inferArtifactType(true, "zip"))
        assertEquals(PublishArtifactType.SCRIPT, viewModel.inferArtifactType(false, "JS"))
        assertEquals(null, viewModel.inferArtifactType(false, "txt"))
    }
}
