/*
 * Tests avatar model import and management through AssistantConfigViewModel and AvatarRepository
 * against the app's files, then the screen's preview, collapse and delete controls. The second
 * test covers custom mood key validation and persistence. Zip archives are built in the cache
 * directory and passed as file URIs. State is checked both on the live objects and on fresh
 * AvatarRepository instances, which shows the values were read back from storage.
 */
package com.ai.assistance.operit.ui.features.assistant

import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.avatar.common.model.AvatarType
import com.ai.assistance.operit.core.avatar.common.repository.AvatarRepository
import com.ai.assistance.operit.core.avatar.common.repository.AvatarRepository.CustomMoodType
import com.ai.assistance.operit.core.avatar.common.repository.AvatarRepository.MoodError
import com.ai.assistance.operit.ui.features.assistant.screens.AssistantConfigScreen
import com.ai.assistance.operit.ui.features.assistant.viewmodel.AssistantConfigViewModel
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AvatarConfigSectionTest {
    @get:Rule
    val composeRule = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Each entry's bytes are just its own path name, so the archive has the right file names but
     * no real model data.
     */
    private fun zip(fileName: String, vararg entries: String): Uri {
        val file = File(context.cacheDir, fileName)
        ZipOutputStream(file.outputStream()).use { zip ->
            entries.forEach { zip.putNextEntry(ZipEntry(it)); zip.write(it.toByteArray()); zip.closeEntry() }
        }
        return Uri.fromFile(file)
    }

    // A zip imports as a model (type from its files; the first becomes current), a zip with
    // no model file or a path out of its folder leaves nothing; rename, preview through the renderer,
    // collapse the preview, delete on the screen after the confirm.
    @Test
    fun importRenamePreviewAndDeleteAModel() {
        val vm = AssistantConfigViewModel(context)
        // The archive's top folder gives the name Miku, and with a .pmx file among its entries the
        // type comes out as MMD.
        val model = runBlocking { vm.importAvatarZip(zip("Miku.zip", "Miku/body.pmx", "Miku/tex.png")) }.getOrThrow()
        assertEquals("Miku" to AvatarType.MMD, model.name to model.type)
        assertEquals("Miku", vm.avatarRepository.currentModelId.value)
        assertTrue(runBlocking { vm.importAvatarZip(zip("notes.zip", "readme.txt")) }.isFailure)
        assertTrue(runBlocking { vm.importAvatarZip(zip("evil.zip", "../evil.webp")) }.isFailure)
        // Only Miku's folder remains under filesDir/avatars, so the failed imports left no files
        // behind.
        assertEquals(listOf("Miku"), File(context.filesDir, "avatars").list()!!.toList())

        // A fresh repository then reads Rin both as the only model and as the current id, so the
        // rename also moved the selection.
        assertTrue(runBlocking { vm.renameAvatarModel("Miku", "Rin") })
        val reread = AvatarRepository(context)
        assertEquals(listOf("Rin"), reread.models.value.map { it.name })
        assertEquals("Rin", reread.currentModelId.value)

        composeRule.setContent { AssistantConfigScreen(vm) }
        // Opening the preview shows a caption with the renamed model's name; collapsing the
        // section removes that caption.
        composeRule.onNodeWithText("Avatar preview action").performScrollTo().performClick()
        composeRule.onNodeWithText("Rin · happy").assertExists()
        composeRule.onNodeWithContentDescription("Model config collapse").performScrollTo().performClick()
        composeRule.onNodeWithText("Rin · happy").assertDoesNotExist()
        // The first Delete, found by content description, opens the confirm; clicking the Delete
        // text confirms it.
        composeRule.onNodeWithContentDescription("Delete").performScrollTo().performClick()
        composeRule.onNodeWithText("Delete").performClick()
        // Deletion finishes asynchronously, so the test waits for the model list to empty before
        // checking the current id and the folder.
        composeRule.waitUntil(10_000) { vm.avatarRepository.models.value.isEmpty() }
        assertNull(vm.avatarRepository.currentModelId.value)
        assertTrue(!File(context.filesDir, "avatars/Rin").exists())
        // Waits until the screen no longer shows any node with the text Rin.
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("Rin").fetchSemanticsNodes().isEmpty() }
    }

    // Custom mood types: key rules (format, built-in and taken keys), required hint, edit
    // under a new key, delete; kept across instances.
    @Test
    fun customMoodTypes() {
        val repo = AvatarRepository(context)
        // saveCustomMood returns null on success or a MoodError; its first argument is the key
        // being edited, with null meaning a new mood.
        assertNull(repo.saveCustomMood(null, CustomMoodType("sleepy", "when tired")))
        // "Sleepy!" fails the key format check.
        assertEquals(MoodError.INVALID_KEY, repo.saveCustomMood(null, CustomMoodType("Sleepy!", "x")))
        // happy is a built-in key, so it is rejected as a duplicate.
        assertEquals(MoodError.DUPLICATE_KEY, repo.saveCustomMood(null, CustomMoodType("happy", "x")))
        // sleepy was saved just above, so adding it again is a duplicate.
        assertEquals(MoodError.DUPLICATE_KEY, repo.saveCustomMood(null, CustomMoodType("sleepy", "x")))
        // A hint of only a space counts as missing.
        assertEquals(MoodError.PROMPT_HINT_REQUIRED, repo.saveCustomMood(null, CustomMoodType("bored", " ")))
        // Saving under the old key sleepy with the new key drowsy replaces the entry, so a fresh
        // instance holds only drowsy.
        assertNull(repo.saveCustomMood("sleepy", CustomMoodType("drowsy", "when the user says good night")))
        assertEquals(listOf(CustomMoodType("drowsy", "when the user says good night")), AvatarRepository(context).customMoods.value)
        // After the delete, a fresh instance reads an empty list.
        repo.deleteCustomMood("drowsy")
        assertEquals(emptyList<CustomMoodType>(), AvatarRepository(context).customMoods.value)
    }
}
