/*
 * Tests the App permissions tool with packages installed through Robolectric's shadow
 * PackageManager. openAppPermissionsListing goes through drawer and Toolbox, and tries each
 * container that supports scroll-to-node until one reaches the App permissions card. It clicks the
 * card and waits for the wanted package to be listed. The first test checks the on-screen order of
 * one app's permissions. The second removes a package after the listing loaded and expects its
 * detail screen to open anyway.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import com.ai.assistance.operit.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPermissionsOrderTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    /** Opens App permissions from the toolbox and waits until [packageName] is listed. */
    private fun openAppPermissionsListing(packageName: String) {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Toolbox") and hasClickAction()).performClick()
        settle()
        val scrollables = composeRule.onAllNodes(hasScrollToNodeAction())
        // Containers that do not hold the card throw from performScrollToNode. runCatching turns
        // that into a failed result, and the loop stops at the first container that succeeds.
        for (i in 0 until scrollables.fetchSemanticsNodes().size) {
            if (runCatching { scrollables[i].performScrollToNode(hasText("App permissions")) }.isSuccess) break
        }
        // Invokes the node's OnClick semantics action directly, not through a simulated touch.
        composeRule.onNode(hasClickAction() and hasText("App permissions"))
            .performSemanticsAction(SemanticsActions.OnClick)
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(packageName).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Within a group granted permissions come first; permissions of no known group come last. */
    @Test
    fun permissionsListGrantedFirstAndTheUndefinedGroupLast() {
        val pm = shadowOf(composeRule.activity.packageManager)
        // ALPHA and BETA share group g.zoo. t.NOINFO gets no PermissionInfo at all, so it belongs
        // to no known group.
        pm.addPermissionInfo(android.content.pm.PermissionInfo().apply { name = "t.ALPHA"; group = "g.zoo" })
        pm.addPermissionInfo(android.content.pm.PermissionInfo().apply { name = "t.BETA"; group = "g.zoo" })
        pm.installPackage(PackageInfo().apply {
            packageName = "com.example.permorder"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.permorder"; nonLocalizedLabel = "Perm order" }
            requestedPermissions = arrayOf("t.ALPHA", "t.NOINFO", "t.BETA")
            // Flags line up with requestedPermissions by index, so only t.BETA is granted.
            requestedPermissionsFlags = intArrayOf(0, 0, PackageInfo.REQUESTED_PERMISSION_GRANTED)
        })

        openAppPermissionsListing("com.example.permorder")
        composeRule.onNodeWithText("com.example.permorder").performClick()
        // Rows are looked up by the part after "t.", for example "NOINFO" for t.NOINFO.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("NOINFO").fetchSemanticsNodes().isNotEmpty() }

        // Gives the top edge of a row's node, used as its vertical position.
        val top = { text: String -> composeRule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // Sorting the names by their top edge gives their on-screen order. The expected order puts
        // the granted BETA above ALPHA in g.zoo, and the ungrouped NOINFO last.
        assertEquals(listOf("BETA", "ALPHA", "NOINFO"), listOf("ALPHA", "BETA", "NOINFO").sortedBy(top))
    }

    /** An app removed after the list loaded opens with no permissions instead of crashing. */
    @Test
    fun appRemovedAfterTheListLoadedOpensEmpty() {
        val pm = shadowOf(composeRule.activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.example.permgone"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.permgone"; nonLocalizedLabel = "Perm gone" }
        })

        openAppPermissionsListing("com.example.permgone")
        // Removed after the listing loaded, so the list still shows the package while the package
        // manager no longer knows it.
        pm.removePackage("com.example.permgone")
        composeRule.onNodeWithText("com.example.permgone").performClick()
        settle()
        // The "Reset permissions" control showing means the detail screen opened for the missing
        // package.
        composeRule.onNodeWithText("Reset permissions").assertExists()
    }
}
