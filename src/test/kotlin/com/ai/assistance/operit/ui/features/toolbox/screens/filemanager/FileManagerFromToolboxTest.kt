package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import android.os.Environment
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileManagerFromToolboxTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    @Test
    fun toolboxCardOpensTheFileManagerOnTheStorageFolder() {
        File(Environment.getExternalStorageDirectory().apply { mkdirs() }, "from_toolbox.txt").writeText("x")
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Toolbox") and hasClickAction()).performClick()
        settle()
        val scrollables = composeRule.onAllNodes(hasScrollToNodeAction())
        for (i in 0 until scrollables.fetchSemanticsNodes().size) {
            if (runCatching { scrollables[i].performScrollToNode(hasText("File manager")) }.isSuccess) break
        }
        composeRule.onNodeWithText("File manager").performClick()
        settle()
        settle()
        composeRule.onNodeWithText("from_toolbox.txt").assertExists()
    }
}
