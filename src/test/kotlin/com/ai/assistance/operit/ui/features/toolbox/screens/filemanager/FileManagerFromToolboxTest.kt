/*
 * Opens the file manager from the toolbox and checks it against Robolectric's external storage
 * directory. openFileManager goes through drawer and Toolbox, scrolls the first container that can
 * reach the File manager card, taps it and settles twice. One test expects a file written to the
 * storage root beforehand to be listed. The other, at 360dp width, enters multi-select, ticks two
 * files, and deletes them through a toolbar that has to be scrolled to reach Delete.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import android.os.Environment
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class FileManagerFromToolboxTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    private fun openFileManager() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Toolbox") and hasClickAction()).performClick()
        settle()
        val scrollables = composeRule.onAllNodes(hasScrollToNodeAction())
        // Containers that cannot reach the card throw. runCatching skips them, and the loop stops
        // at the first success.
        for (i in 0 until scrollables.fetchSemanticsNodes().size) {
            if (runCatching { scrollables[i].performScrollToNode(hasText("File manager")) }.isSuccess) break
        }
        composeRule.onNodeWithText("File manager").performClick()
        settle()
        settle()
    }

    @Test
    fun toolboxCardOpensTheFileManagerOnTheStorageFolder() {
        // mkdirs makes sure the storage directory exists. The file is written before opening, so
        // the first listing already contains it.
        File(Environment.getExternalStorageDirectory().apply { mkdirs() }, "from_toolbox.txt").writeText("x")
        openFileManager()
        composeRule.onNodeWithText("from_toolbox.txt").assertExists()
    }

    // At a phone's width, the toolbar scrolls to Delete, which removes both ticked files.
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun multiSelectDeleteIsReachableAt360dp() {
        val dir = Environment.getExternalStorageDirectory().apply { mkdirs() }
        // Both files are created before the manager opens, so both are in the first listing.
        val files = listOf("narrow_first.txt", "narrow_second.txt").map { File(dir, it).apply { writeText("x") } }
        openFileManager()
        // The multi-select button is the toolbar's last while no file is ticked.
        composeRule.onAllNodes(hasClickAction() and hasAnySibling(hasContentDescription("Bookmark this folder"))).onLast()
            .performScrollTo().performClick()
        // With multi-select on, tapping each file's name ticks it.
        files.forEach { composeRule.onNodeWithText(it.name).performClick() }
        settle()
        // Delete is matched by content description and must be clickable. performScrollTo brings
        // it into view within the narrow toolbar.
        composeRule.onNode(hasContentDescription("Delete") and hasClickAction()).performScrollTo().performClick()
        // Success is checked on disk, not on screen: the wait ends when neither file exists, or
        // fails after 15 s.
        composeRule.waitUntil(15_000) { files.none { it.exists() } }
    }
}
