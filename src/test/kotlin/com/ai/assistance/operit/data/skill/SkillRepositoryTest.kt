/*
 * Drives skill import through the same routine the import dialog uses, feeding it plain Compose
 * state holders instead of a screen, and then checks the outcome through the shared
 * `SkillRepository` singleton. `importFromTab` launches `importSkillFromInput`, dismisses
 * snackbars until that job ends, and reports success as the dialog-open flag having been cleared.
 * The first test covers a typed skill with an attachment, then listing, disabling and deleting it.
 * The second builds a zip in the cache directory and imports it. Both tests use the one repository
 * instance, so a skill left behind by one test is visible to the other.
 */
package com.ai.assistance.operit.data.skill

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.ui.features.packages.screens.ManualImportAttachment
import com.ai.assistance.operit.ui.features.packages.screens.importSkillFromInput
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkillRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repository = SkillRepository.getInstance(context)

    /**
     * `tab` picks the import mode: the tests pass 2 for a typed skill and 1 for a zip. The
     * description state is always "Greets people", whichever tab is used. Returns true only when
     * the import closed the dialog.
     */
    private fun importFromTab(tab: Int, skillId: String = "", content: String = "", zip: Uri? = null, zipName: String = "", attachments: List<Uri> = emptyList()): Boolean {
        val dialogOpen = mutableStateOf(true)
        // Nothing shows the snackbars here, so each is dismissed as it appears.
        runBlocking {
            val host = SnackbarHostState()
            val job = launch { importSkillFromInput(
                host, context, repository, {}, mutableStateOf(tab), mutableStateOf(""), mutableStateOf(false), dialogOpen,
                mutableStateOf(zip), mutableStateOf(zipName), mutableStateOf(skillId), mutableStateOf(content), mutableStateOf("Greets people"),
                mutableStateOf(attachments.map { ManualImportAttachment(it) })
            ) }
            // `showSnackbar` suspends until its snackbar is dismissed, so without this loop the
            // job would never stop being active and `runBlocking` would not return. The loop polls
            // every 10 ms.
            while (job.isActive) { host.currentSnackbarData?.dismiss(); delay(10) }
        }
        // `dialogOpen` starts true, so a false value here can only come from the import routine
        // closing the dialog.
        return !dialogOpen.value
    }

    @Test
    fun typedSkillWithAttachmentIsImportedListedAndToggled() {
        val attachment = File(context.cacheDir, "notes.txt").apply { writeText("extra") }
        // The attachment is passed as a file Uri; the checks below expect it to be copied into the
        // skill's own directory under the same name.
        assertTrue(importFromTab(2, skillId = "greeter", content = "Say hello.", attachments = listOf(Uri.fromFile(attachment))))
        val skill = runBlocking { repository.getSkills() }.single { it.id == "greeter" }
        assertEquals("Greets people", skill.description)
        assertEquals("extra", File(skill.directory, "notes.txt").readText())

        // Disabling only hides the skill from `getEnabledSkills`. It stays in the repository until
        // `deleteSkill` runs.
        repository.setSkillEnabled("greeter", false)
        assertTrue(runBlocking { repository.getEnabledSkills() }.none { it.id == "greeter" })
        // Deleting the skill here keeps "greeter" from lingering in the shared repository.
        assertTrue(runBlocking { repository.deleteSkill("greeter") })
        // Invalid ids and empty content keep the dialog open.
        assertFalse(importFromTab(2, skillId = "../evil", content = "x"))
        assertFalse(importFromTab(2, skillId = "empty", content = ""))
    }

    @Test
    fun zipImportUnpacksEachSkillFolder() {
        val zip = File(context.cacheDir, "pack.zip")
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            out.putNextEntry(ZipEntry("repo-main/writer/SKILL.md")); out.write("---\ndescription: Writes\n---\nbody".toByteArray())
            out.putNextEntry(ZipEntry("repo-main/README.md")); out.write("readme".toByteArray())
        }
        assertTrue(importFromTab(1, zip = Uri.fromFile(zip), zipName = "pack.zip"))
        assertEquals("Writes", runBlocking { repository.getSkills() }.single { it.id == "writer" }.description)
        // A file that is not a zip is refused before anything is read.
        assertFalse(importFromTab(1, zip = Uri.fromFile(zip), zipName = "pack.rar"))
    }
}
