package com.ai.assistance.operit.data.model

/** What a memory import does with an imported memory the profile already holds (same uuid). */
enum class ImportStrategy {
    /** Keep the stored memory; the imported copy is skipped. */
    SKIP,

    /** Overwrite the stored memory with the imported copy. */
    UPDATE,

    /** Keep both: the imported copy is added as a new memory with a new uuid. */
    CREATE_NEW
}
