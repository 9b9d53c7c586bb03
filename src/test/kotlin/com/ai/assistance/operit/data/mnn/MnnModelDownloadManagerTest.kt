/*
 * Drives MnnModelDownloadManager against a local StandInMnnModelServer serving one model in slow
 * pieces. A launched download is paused mid-way, then resumed to completion with range requests.
 * The test then runs the model through an MNN provider from EnhancedAIService and deletes it,
 * which resets the state. The second test checks that a missing model, an undownloaded model and
 * an unreachable host fail.
 */
package com.ai.assistance.operit.data.mnn

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.api.chat.llmprovider.ProviderMessage
import com.ai.assistance.operit.stubs.mnn.StandInMnnModelServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MnnModelDownloadManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The single model is 512 * 1024 = 524288 bytes, and the 10 ms delay between pieces leaves
     * time to pause partway through.
     */
    private val server = StandInMnnModelServer(models = mapOf("tiny-mnn" to 512 * 1024), pieceDelayMs = 10)
    /**
     * Assigned in setUp after the server starts, because the manager must be pointed at the
     * server's baseUrl.
     */
    private lateinit var manager: MnnModelDownloadManager

    @Before fun setUp() {
        server.start()
        manager = MnnModelDownloadManager.getInstance(context)
        manager.baseUrl = server.baseUrl
        // The manager is a singleton and files stay across runs, so an earlier completed model is
        // removed to make every test start from NotStarted.
        manager.deleteModel("tiny-mnn")
    }

    @After fun tearDown() { server.stop() }

    @Test
    fun downloadPauseResumeThenRunTheModelAndDelete() = runBlocking {
        val model = manager.fetchModelList().getOrThrow().single()
        assertEquals("tiny-mnn", model.modelName)
        val url = model.downloadUrls.first()

        // The download runs in the manager's own scope so this coroutine can watch its progress
        // and pause it.
        val job = manager.scope.launch { manager.downloadModel(model.modelName, url) }
        // The elvis operator binds tighter than <=, so this waits, checking every 5 ms for up to
        // 10 s, until the state is Downloading with progress above 0.
        withTimeout(10_000) { while ((manager.getDownloadState("tiny-mnn") as? DownloadState.Downloading)?.progress ?: 0f <= 0f) delay(5) }
        manager.pauseDownload("tiny-mnn")
        // Joining the job waits until downloadModel has returned after the pause, so the state
        // read next is final.
        job.join()
        val paused = manager.getDownloadState("tiny-mnn")
        // Progress must be strictly between 0 and 1: some bytes, but not the whole file.
        assertTrue(paused is DownloadState.Paused && paused.progress > 0f && paused.progress < 1f)
        assertFalse(manager.isModelDownloaded("tiny-mnn"))

        // Calling downloadModel again with the same model and url continues from the partial file
        // and returns once the file is complete.
        manager.downloadModel(model.modelName, url)
        assertEquals(DownloadState.Completed, manager.getDownloadState("tiny-mnn"))
        // Non-empty range headers on the server show that the resume asked for the remaining bytes
        // rather than starting over.
        assertTrue(server.seenRanges.isNotEmpty())
        // The finished file must be exactly the served 524288 bytes.
        assertEquals(512 * 1024L, manager.getModelFile("tiny-mnn").length())

        // A config whose provider is MNN now runs on the downloaded model.
        val config = ModelConfigData(id = "mnn", name = "mnn", modelName = "tiny-mnn", apiProviderType = ApiProviderType.MNN)
        val reply = StringBuilder()
        // sendMessage returns a flow of text chunks, joined here into the full reply.
        EnhancedAIService.createProvider(config, context = context).sendMessage(listOf(ProviderMessage("user", "hello there"))).collect { reply.append(it) }
        assertEquals("MNN(tiny-mnn): hello there", reply.toString())

        manager.deleteModel("tiny-mnn")
        assertFalse(manager.getModelDir("tiny-mnn").exists())
        // Deleting removes the model folder and resets the state to NotStarted.
        assertEquals(DownloadState.NotStarted, manager.getDownloadState("tiny-mnn"))
    }

    @Test
    fun aMissingModelOrAnUnreachableHostFails() = runBlocking {
        // The server has no such model; the download records a Failed state instead of throwing.
        manager.downloadModel("nope", server.baseUrl + "files/nope.mnn")
        assertTrue(manager.getDownloadState("nope") is DownloadState.Failed)
        manager.deleteModel("nope")
        val config = ModelConfigData(id = "mnn2", name = "mnn2", modelName = "nope", apiProviderType = ApiProviderType.MNN)
        // Creating a provider for a model that is not downloaded throws, which runCatching
        // captures.
        assertTrue(runCatching { EnhancedAIService.createProvider(config, context = context) }.isFailure)
        manager.baseUrl = "http://127.0.0.1:1/mnn/"
        // With nothing answering at the new base URL, fetchModelList returns a failed Result.
        assertTrue(manager.fetchModelList().isFailure)
    }
}
