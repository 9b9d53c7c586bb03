package com.ai.assistance.operit.core.workflow

/** State of one node during a workflow run, as the canvas colours it. */
sealed class NodeExecutionState {
    object Pending : NodeExecutionState()

    object Running : NodeExecutionState()

    /** The node ran; [result] is its output that later nodes and connection conditions read. */
    data class Success(val result: String?) : NodeExecutionState()

    data class Failed(val error: String) : NodeExecutionState()

    /** The node did not run, e.g. because no incoming connection was active. */
    data class Skipped(val reason: String = "skipped") : NodeExecutionState()
}
