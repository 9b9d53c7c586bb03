package com.ai.assistance.operit.core.config

/** The tool prompts of the system prompt that the user may reorder and show or hide. */
object SystemToolPrompts {
    /** One tool prompt in the manager, known by its tool [name]. */
    data class ManageableToolPrompt(val name: String)
}
