/*
 * Walks ToolPermissionSystem through its permission levels with a requester that counts its calls
 * and always answers ALWAYS_ALLOW. With the master switch at FORBID, read_file is denied. At ASK,
 * read_file passes without a prompt, while delete_file prompts once. A per-tool FORBID then denies
 * delete_file even under ASK.
 */
package com.ai.assistance.operit.ui.permissions

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolPermissionSystemTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun levelsDecideAndAlwaysAllowIsRemembered() = runBlocking {
        AIToolHandler.getInstance(context).registerDefaultTools()
        val system = ToolPermissionSystem.getInstance(context)
        val delete = AITool("delete_file")
        val read = AITool("read_file")
        var asked = 0
        system.permissionRequester = { _, _ -> asked++; PermissionRequestResult.ALWAYS_ALLOW }

        system.saveMasterSwitch(PermissionLevel.FORBID)
        assertFalse(system.checkToolPermission(read))

        system.saveMasterSwitch(PermissionLevel.ASK)
        assertTrue(system.checkToolPermission(read))
        assertEquals(0, asked)
        assertTrue(system.checkToolPermission(delete))
        assertTrue(system.checkToolPermission(delete))
        // The second check on delete_file did not ask again, because the ALWAYS_ALLOW answer was
        // stored as ALLOW for that tool, as getToolPermission shows.
        assertEquals(1, asked)
        assertEquals(PermissionLevel.ALLOW, system.getToolPermission("delete_file"))

        system.saveToolPermission("delete_file", PermissionLevel.FORBID)
        assertFalse(system.checkToolPermission(delete))
    }
}
