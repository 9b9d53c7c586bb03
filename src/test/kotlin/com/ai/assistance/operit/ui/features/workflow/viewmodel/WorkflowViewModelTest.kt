/*
 * Checks that two addNode calls made back to back on the same workflow are both stored, in order,
 * with neither write losing the other's node.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.Workflow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WorkflowViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun twoQuickEditsAreBothStored() {
        val viewModel = WorkflowViewModel(app)
        // The workflow is created directly in the repository and waited for, so it exists before
        // the first addNode.
        runBlocking { viewModel.repository.createWorkflow(Workflow(id = "vm_two_edits", name = "two edits")).getOrThrow() }
        // Counts onSuccess callbacks. They are delivered through the main looper, which
        // Robolectric only runs when the test idles it.
        var done = 0
        viewModel.addNode("vm_two_edits", ExecuteNode(id = "n1", actionType = "toast"), onSuccess = { done++ })
        viewModel.addNode("vm_two_edits", ExecuteNode(id = "n2", actionType = "toast"), onSuccess = { done++ })
        // Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so that
        // posted work and callbacks run. The loop ends without failing, and the assertion below
        // decides.
        repeat(200) { if (done < 2) { Thread.sleep(25); ShadowLooper.idleMainLooper() } }

        val stored = runBlocking { viewModel.repository.getWorkflowById("vm_two_edits").getOrThrow() }
        // Both nodes must be stored, in the order they were added.
        assertEquals(listOf("n1", "n2"), stored.nodes.map { it.id })
    }
}
