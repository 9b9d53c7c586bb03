/*
 * Suspends until connectionDeferred completes, then returns its Boolean result.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

suspend fun StandardChatManagerTool.awaitServiceConnection(): Boolean {
    return connectionDeferred.await()
}
