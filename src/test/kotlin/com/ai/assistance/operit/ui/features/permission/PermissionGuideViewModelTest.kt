/*
 * Tests advanceOrSavePermissionLevel, the pager step of the permission guide. On the last page it
 * saves the chosen level through the view model into ToolPermissionSystem's master switch. On an
 * earlier page with missing basic permissions it raises the warning flag. The forward helper
 * builds a six-page PagerState at the given page and a state copy of the view model's uiState for
 * each call.
 */
package com.ai.assistance.operit.ui.features.permission

import android.app.Application
import android.os.Looper
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.ui.features.permission.screens.advanceOrSavePermissionLevel
import com.ai.assistance.operit.ui.features.permission.viewmodel.PermissionGuideViewModel
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionGuideViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A new view model is created for each test instance, so a selection made in one test does not
     * carry into the other.
     */
    private val viewModel = PermissionGuideViewModel(app)

    // The master switch outlives this test in the tool-permission store: put back the unset level (ASK).
    @After
    fun resetMasterSwitch() = runBlocking { ToolPermissionSystem.getInstance(app).saveMasterSwitch(PermissionLevel.ASK) }

    /**
     * The pager has six pages, numbered 0 to 5, so page 5 is the last. The uiState is copied into
     * a fresh MutableState for each call.
     */
    private fun forward(page: Int, warning: androidx.compose.runtime.MutableState<Boolean>) = runBlocking {
        val uiState = mutableStateOf(viewModel.uiState.value)
        advanceOrSavePermissionLevel(PagerState(currentPage = page) { 6 }, viewModel, uiState, warning)
    }

    @Test
    fun theLevelChosenOnTheLastPageIsSavedAsTheToolPermissionMasterSwitch() {
        viewModel.selectPermissionLevel(PermissionLevel.FORBID)
        // Page 5 is the last page, so this forward step saves FORBID instead of turning the page.
        forward(5, mutableStateOf(false))

        val deadline = System.currentTimeMillis() + 10_000
        // The save finishes asynchronously, so the loop idles Robolectric's main looper to run
        // posted work. It polls every 20 ms for at most 10 s.
        while (viewModel.uiState.value.savedPermissionLevel == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(PermissionLevel.FORBID, viewModel.uiState.value.savedPermissionLevel)
        // The saved level must also be what the tool-permission store now returns.
        assertEquals(PermissionLevel.FORBID, runBlocking { ToolPermissionSystem.getInstance(app).getMasterSwitch() })
    }

    @Test
    fun missingBasicPermissionsShowTheWarningInsteadOfMovingOn() {
        val warning = mutableStateOf(false)
        // Under Robolectric the basic permissions start ungranted, which is the precondition for
        // the warning.
        assertFalse(viewModel.uiState.value.allBasicPermissionsGranted)
        // Page 4 is not the last page, so this exercises the branch that shows the warning when
        // permissions are missing.
        forward(4, warning)
        assertTrue(warning.value)
    }
}
