package com.ai.assistance.operit.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** A key/value attribute of a memory. */
@Entity
class MemoryProperty(
    @Id var id: Long = 0,
    var key: String = "",
    var value: String = ""
)
