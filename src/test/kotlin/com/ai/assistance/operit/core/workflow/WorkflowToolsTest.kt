/*
 * Runs the workflow feature end to end under Robolectric. The first test sends JSON node and
 * connection lists through AIToolHandler tools, called by name, to create, list, read, run, patch,
 * disable, rename and delete one workflow; files written into a temporary folder show which branch
 * of the run took effect. The second test builds a Workflow in code, runs it through
 * WorkflowRepository and records each NodeExecutionState from the callback to check how failures
 * spread and how a loop is handled. The third checks WorkflowExecutor's compare and jsonPath
 * helpers directly.
 */
package com.ai.assistance.operit.core.workflow

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.WorkflowResultData
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExecutionStatus
import com.ai.assistance.operit.data.model.ParameterValue
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowNodeConnection
import com.ai.assistance.operit.data.repository.WorkflowRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies a real application Context, which both AIToolHandler and WorkflowRepository
 * need to be built.
 */
@RunWith(RobolectricTestRunner::class)
class WorkflowToolsTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the files written by the
     * run cannot leak between tests.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * getInstance hands back the handler shared by every test in the class; the workflow tools and
     * the file tools used inside the workflow are all reached through it.
     */
    private val handler = AIToolHandler.getInstance(context)

    /**
     * Wraps the suspending executeTool in runBlocking so tests can call tools in plain code; every
     * parameter is passed as a string, and JSON arguments go in as raw text.
     */
    private fun call(name: String, vararg params: Pair<String, String>) =
        runBlocking { handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) }

    // The workflow tools by name; the run goes through the engine, which calls
    // tools by name, passes node results on, extracts, and follows only the matching branch.
    @Test
    fun workflowToolsCreateRunPatchAndDeleteByName() {
        // Only the path is used: the workflow's first execute node creates this file itself.
        val input = File(tmp.root, "in.txt").path
        // Only one of yes.txt and no.txt should appear after the run, which shows which branch of
        // condition c ran.
        val yes = File(tmp.root, "yes.txt")
        val no = File(tmp.root, "no.txt")
        // The run is traced as follows: w writes "status=ok 42", r reads it back, x applies the
        // regex \d+ to r's result and gets "42", and c compares 42 GT 40, which is true. So only y
        // runs, writing x's value "42" into yes.txt, while n, on the false edge, is skipped.
        val nodes = """[
          {"type":"trigger","id":"t","name":"Start"},
          {"type":"execute","id":"w","name":"Write","actionType":"write_file","parameters":{"path":"$input","content":"status=ok 42"}},
          {"type":"execute","id":"r","name":"Read","actionType":"read_file_full","parameters":{"path":"$input"}},
          {"type":"extract","id":"x","name":"Number","mode":"REGEX","expression":"\\d+","source":{"ref":"r"}},
          {"type":"condition","id":"c","name":"Big","left":{"ref":"x"},"operator":"GT","right":"40"},
          {"type":"execute","id":"y","name":"Yes","actionType":"write_file","parameters":{"path":"${yes.path}","content":{"ref":"x"}}},
          {"type":"execute","id":"n","name":"No","actionType":"write_file","parameters":{"path":"${no.path}","content":"small"}}
        ]"""
        // The condition attribute on c's two outgoing edges picks the branch, "true" for y and
        // "false" for n; the other four edges have no condition and always pass control on.
        val connections = """[{"source":"t","target":"w"},{"source":"w","target":"r"},{"source":"r","target":"x"},
          {"source":"x","target":"c"},{"source":"c","target":"y","condition":"true"},{"source":"c","target":"n","condition":"false"}]"""
        val created = call("create_workflow", "name" to "Numbers", "nodes" to nodes, "connections" to connections)
        assertTrue(created.error, created.success)
        // The create tool's result is a WorkflowResultData, and its id addresses the workflow in
        // every later call.
        val id = (created.result as WorkflowResultData).id

        assertTrue(call("get_all_workflows").result.toString().contains("Name: Numbers"))
        // get_workflow returns the stored definition, so the action type given in the node JSON
        // should appear quoted in it.
        assertTrue(call("get_workflow", "workflow_id" to id).result.toString().contains("\"read_file_full\""))

        val run = call("trigger_workflow", "workflow_id" to id)
        assertTrue(run.result.toString(), run.success)
        // The file holds only the extracted "42", not the whole "status=ok 42" text, which shows
        // that the NodeReference passed x's output on as content.
        assertEquals("42", yes.readText())
        assertFalse(no.exists())
        // The run summary must report the untaken branch, accepting either capitalisation of the
        // skip wording.
        assertTrue(run.result.toString().contains("Skipped") || run.result.toString().contains("skip"))

        // Removing node n also drops the c→n edge that touches it: 7 nodes become 6 and 6
        // connections become 5, as the next two lines check.
        val patched = call("patch_workflow", "workflow_id" to id, "patch" to """{"remove_node_ids":["n"]}""")
        assertEquals(6, (patched.result as WorkflowResultData).nodeCount)
        assertEquals(5, (patched.result as WorkflowResultData).connectionCount)
        // disable_workflow returns the updated WorkflowResultData, whose enabled flag must now be
        // false.
        assertFalse((call("disable_workflow", "workflow_id" to id).result as WorkflowResultData).enabled)
        assertTrue(call("update_workflow", "workflow_id" to id, "name" to "Renamed").result.toString().contains("Renamed"))
        assertTrue(call("delete_workflow", "workflow_id" to id).success)
        // Once deleted, the id no longer resolves, so get_workflow reports failure.
        assertFalse(call("get_workflow", "workflow_id" to id).success)
        // A connection to a node that does not exist is refused.
        assertFalse(call("create_workflow", "name" to "Bad", "connections" to """[{"source":"a","target":"b"}]""").success)
    }

    // A failing tool fails its node and the run; nodes after it and nodes that read it do not run;
    // a loop of connections is reported instead of hanging.
    @Test
    fun failuresAndLoopsAreReportedInStatesAndLog() = runBlocking {
        // This test uses the repository directly, bypassing the tool layer, so it can pass a
        // per-node state callback.
        val repo = WorkflowRepository(context)
        val workflow = Workflow(
            name = "Broken",
            nodes = listOf(
                TriggerNode(id = "t", name = "Start"),
                ExecuteNode(id = "bad", name = "Bad", actionType = "no_such_tool"),
                ExecuteNode(id = "after", name = "After", actionType = "sleep"),
                ExecuteNode(id = "a", name = "LoopA", actionType = "sleep"),
                ExecuteNode(id = "b", name = "LoopB", actionType = "sleep")
            ),
            connections = listOf(
                WorkflowNodeConnection(sourceNodeId = "t", targetNodeId = "bad"),
                WorkflowNodeConnection(sourceNodeId = "bad", targetNodeId = "after"),
                WorkflowNodeConnection(sourceNodeId = "t", targetNodeId = "a"),
                WorkflowNodeConnection(sourceNodeId = "a", targetNodeId = "b"),
                WorkflowNodeConnection(sourceNodeId = "b", targetNodeId = "a")
            )
        )
        repo.createWorkflow(workflow).getOrThrow()
        // The callback fires on every state change in order, so one node appears several times;
        // the list keeps the whole history, including Running entries.
        val seen = mutableListOf<Pair<String, NodeExecutionState>>()
        // triggerWorkflow returns a Result that is still a success for a failed run; the failure
        // shows up in the record's status, its error message and its logs.
        val record = repo.triggerWorkflow(workflow.id, "t") { id, state -> seen += id to state }.getOrThrow()

        assertEquals(ExecutionStatus.FAILED, record.status)
        assertTrue(record.errorMessage!!.contains("no_such_tool"))
        // toMap keeps the last pair for each id, which is each node's final state.
        val last = seen.toMap()
        assertTrue(last["t"] is NodeExecutionState.Success)
        assertTrue(last["bad"] is NodeExecutionState.Failed)
        // "after" is reached only through "bad", so it never runs once "bad" fails.
        assertTrue(last["after"] is NodeExecutionState.Skipped)
        // a and b point at each other, and the test expects both to end Skipped rather than the
        // run hanging.
        assertTrue(last["a"] is NodeExecutionState.Skipped && last["b"] is NodeExecutionState.Skipped)
        assertTrue(seen.contains("bad" to NodeExecutionState.Running))
        assertTrue(record.logs.any { it.nodeId == "bad" && it.level.name == "ERROR" })
        // The failed run is counted on the stored Workflow, so re-reading it gives
        // failedExecutions 1.
        assertEquals(1, repo.getWorkflowById(workflow.id).getOrThrow().failedExecutions)

        // A node reading a failed node's result fails too, even when connected straight to the trigger.
        val reader = ExecuteNode(id = "r", name = "Reader", actionType = "sleep", parameters = mapOf("duration_ms" to ParameterValue.NodeReference("bad")))
        repo.updateWorkflow(
            workflow.copy(nodes = workflow.nodes + reader, connections = workflow.connections + WorkflowNodeConnection(sourceNodeId = "t", targetNodeId = "r"))
        ).getOrThrow()
        val states = mutableMapOf<String, NodeExecutionState>()
        // Called without the "t" argument used above; the test expects the reader to fail because
        // the node it reads has failed.
        repo.triggerWorkflow(workflow.id) { id, s -> states[id] = s }.getOrThrow()
        assertTrue(states["r"] is NodeExecutionState.Failed)
    }

    @Test
    fun conditionsCompareNumbersTextAndListsAndJsonPathsRead() {
        // The comparison is numeric: as plain strings "10" would sort before "9", yet GT returns
        // true here.
        assertTrue(WorkflowExecutor.compare("10", com.ai.assistance.operit.data.model.ConditionOperator.GT, "9"))
        // "9a" is not a number and the text comparison does not hold, so GT yields false.
        assertFalse(WorkflowExecutor.compare("10", com.ai.assistance.operit.data.model.ConditionOperator.GT, "9a"))
        // IN accepts the right side as a JSON array of strings.
        assertTrue(WorkflowExecutor.compare("b", com.ai.assistance.operit.data.model.ConditionOperator.IN, "[\"a\",\"b\"]"))
        // NOT_IN also accepts a comma-separated list with spaces: "c" is not in "a, b".
        assertTrue(WorkflowExecutor.compare("c", com.ai.assistance.operit.data.model.ConditionOperator.NOT_IN, "a, b"))
        // The path goes from $ through keys and a zero-based index: items[1] is {"n":3}, and the
        // number comes back as the string "3".
        assertEquals("3", WorkflowExecutor.jsonPath("""{"data":{"items":[{"n":1},{"n":3}]}}""", "$.data.items[1].n"))
        // A key missing from the document gives null rather than throwing.
        assertEquals(null, WorkflowExecutor.jsonPath("""{"a":1}""", "b"))
    }
}
