package com.ai.assistance.operit.core.tools.packTool

/** One node of a tool package's Compose DSL screen: its kind ("Column", "Text", "Button", ...), properties and children. */
data class ToolPkgComposeDslNode(
        val type: String,
        val props: Map<String, Any?> = emptyMap(),
        val children: List<ToolPkgComposeDslNode> = emptyList()
) {
    companion object {
        /** Reads a node from the script's result (maps with "type", "props", "children"). */
        @Suppress("UNCHECKED_CAST")
        fun fromScript(value: Any?): ToolPkgComposeDslNode? {
            val map = value as? Map<String, Any?> ?: return null
            val type = map["type"]?.toString() ?: return null
            return ToolPkgComposeDslNode(
                    type = type,
                    props = (map["props"] as? Map<String, Any?>).orEmpty(),
                    children = (map["children"] as? List<Any?>).orEmpty().mapNotNull { fromScript(it) }
            )
        }
    }
}

/** What a Compose DSL screen's render function returned: the title, the node tree and the action to run once it shows. */
data class ToolPkgComposeDslRenderResult(
        val title: String?,
        val root: ToolPkgComposeDslNode?,
        val onLoadActionId: String? = null
) {
    companion object {
        /** Accepts `{title, root, onLoad}` or a bare root node. */
        @Suppress("UNCHECKED_CAST")
        fun fromScript(value: Any?, fallbackTitle: String?): ToolPkgComposeDslRenderResult {
            val map = value as? Map<String, Any?>
            return if (map != null && map.containsKey("root")) {
                ToolPkgComposeDslRenderResult(map["title"]?.toString() ?: fallbackTitle, ToolPkgComposeDslNode.fromScript(map["root"]), map["onLoad"]?.toString())
            } else ToolPkgComposeDslRenderResult(fallbackTitle, ToolPkgComposeDslNode.fromScript(value))
        }
    }
}
