package com.ai.assistance.operit.plugins.toolpkg

/**
 * File-private, so other files in this package can declare their own TAG.
 */
private const val TAG = "ToolPkgChatRuntimeHookBridge"

/**
 * Joins tool packages to the chat: the message menu items packages register, and running their
 * hook functions on a message through the package manager.
 */
object ToolPkgChatRuntimeHookBridge {
    private val menuItems = java.util.concurrent.CopyOnWriteArrayList<ToolPkgChatMessageMenuItemRegistration>()

    fun registerMenuItem(item: ToolPkgChatMessageMenuItemRegistration) {
        menuItems.removeAll { it.containerPackageName == item.containerPackageName && it.itemId == item.itemId }
        menuItems += item
    }

    fun unregisterContainer(containerPackageName: String) {
        menuItems.removeAll { it.containerPackageName == containerPackageName }
    }

    /** Items shown on a message from [sender] ("user" / "ai"), in their order. */
    fun menuItemsFor(sender: String): List<ToolPkgChatMessageMenuItemRegistration> =
            menuItems.filter { it.senders.isEmpty() || sender in it.senders }.sortedBy { it.order }

    /** Runs the item's hook with the message; the hook's result comes back decoded. */
    fun runMenuItem(item: ToolPkgChatMessageMenuItemRegistration, chatId: String?, messageContent: String, sender: String): Result<Any?> {
        android.util.Log.d(TAG, "run ${item.containerPackageName}:${item.itemId}")
        return toolPkgPackageManager()
                .runToolPkgMainHook(
                        containerPackageName = item.containerPackageName,
                        functionName = item.functionName,
                        event = "chat_message_menu",
                        eventName = "${item.itemId}:chat_message_menu",
                        inlineFunctionSource = item.functionSource,
                        eventPayload = mapOf("chatId" to chatId, "content" to messageContent, "sender" to sender),
                        runtimeContextKey = null,
                        runtimeContextType = "chat",
                        detached = false
                )
                .map { decodeToolPkgHookResult(it) }
    }
}

/** The package manager of the app's tool handler. */
fun toolPkgPackageManager(): com.ai.assistance.operit.core.tools.packTool.PackageManager =
        com.ai.assistance.operit.core.tools.packTool.PackageManager.requireInstance()

/** Hook results may come back as JSON text: objects and arrays are parsed, anything else is kept. */
fun decodeToolPkgHookResult(value: Any?): Any? {
    val text = (value as? String)?.trim() ?: return value
    return when {
        text.startsWith("{") -> runCatching { jsonObjectToMap(org.json.JSONObject(text)) }.getOrDefault(value)
        text.startsWith("[") -> runCatching { jsonArrayToList(org.json.JSONArray(text)) }.getOrDefault(value)
        else -> value
    }
}

fun jsonObjectToMap(json: org.json.JSONObject): Map<String, Any?> =
        json.keys().asSequence().associateWith { key -> jsonValue(json.opt(key)) }

private fun jsonArrayToList(array: org.json.JSONArray): List<Any?> = List(array.length()) { jsonValue(array.opt(it)) }

private fun jsonValue(value: Any?): Any? =
        when (value) {
            is org.json.JSONObject -> jsonObjectToMap(value)
            is org.json.JSONArray -> jsonArrayToList(value)
            org.json.JSONObject.NULL -> null
            else -> value
        }
