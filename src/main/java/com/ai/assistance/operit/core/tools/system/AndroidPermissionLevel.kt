package com.ai.assistance.operit.core.tools.system

/**
 * How the app reaches privileged Android functions, from plain app permissions up to root:
 * the user picks the preferred one on the permissions screen.
 */
enum class AndroidPermissionLevel {
    STANDARD,
    ACCESSIBILITY,
    ADMIN,
    DEBUGGER,
    ROOT
}

/**
 * Whether this level can be used now: accessibility needs the provider, the debugger level a
 * running and granted Shizuku, root a shell running as uid 0; no device admin is available.
 */
suspend fun AndroidPermissionLevel.isAvailable(): Boolean = when (this) {
    AndroidPermissionLevel.STANDARD -> true
    AndroidPermissionLevel.ACCESSIBILITY -> AccessibilityProviderInstaller.isInstalled()
    AndroidPermissionLevel.ADMIN -> false
    AndroidPermissionLevel.DEBUGGER -> ShizukuAuthorizer.isShizukuServiceRunning() && ShizukuAuthorizer.hasShizukuPermission()
    AndroidPermissionLevel.ROOT -> AndroidShellExecutor.executeShellCommand("id -u").let { it.success && it.stdout.trim() == "0" }
}
