/*
 * SSH connection settings and how the login is proven; TerminalPrefs stores one of these as a JSON
 * object.
 */
package com.ai.assistance.operit.terminal.data

enum class SSHAuthType {
    PASSWORD,
    PUBLIC_KEY
}

/**
 * Only host and username lack defaults, and loading throws when either is missing; the other
 * defaults also fill absent stored fields.
 */
data class SSHConfig(
    val host: String,
    val port: Int = 22,
    val username: String,
    val authType: SSHAuthType = SSHAuthType.PASSWORD,
    val password: String = "",
    val privateKeyPath: String = "",
    val passphrase: String = "",
    val enableKeepAlive: Boolean = false,
    val keepAliveInterval: Int = 30,
    val enableReverseTunnel: Boolean = false,
    val remoteTunnelPort: Int = 2222,
    val localSshPort: Int = 22,
    val localSshUsername: String = "",
    val localSshPassword: String = ""
)
