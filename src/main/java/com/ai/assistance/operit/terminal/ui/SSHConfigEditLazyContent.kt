/*
 * Builds the SSH connection form as a run of lazy list items, each field a small composable that
 * reads and writes one caller-owned MutableState. The caller holds all fourteen states, so text
 * typed here outlives these items and is read back from the same states. Nothing is parsed or
 * checked here: ports and the interval stay raw strings. sshConfigEditItems reads the auth type
 * and the two checkbox states while it emits items, and those reads decide which field groups
 * appear.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.terminal.data.SSHAuthType

/**
 * SSH 配置编辑对话框的懒列表内容：每个字段单独一个 [LazyListScope.item]，
 * 密码或私钥字段、心跳间隔与反向隧道设置按当前选项显示。
 */
internal fun LazyListScope.sshConfigEditItems(
    hostState: MutableState<String>,
    portState: MutableState<String>,
    usernameState: MutableState<String>,
    authTypeState: MutableState<SSHAuthType>,
    passwordState: MutableState<String>,
    privateKeyPathState: MutableState<String>,
    passphraseState: MutableState<String>,
    enableKeepAliveState: MutableState<Boolean>,
    keepAliveIntervalState: MutableState<String>,
    enableReverseTunnelState: MutableState<Boolean>,
    remoteTunnelPortState: MutableState<String>,
    localSshPortState: MutableState<String>,
    localSshUsernameState: MutableState<String>,
    localSshPasswordState: MutableState<String>
) {
    // Every field and every gap is its own unkeyed item, so a field's position in the list depends
    // on which optional groups are shown above it.
    item { HostFieldContent(hostState) }
    item { FieldSpacer() }
    item { PortFieldContent(portState) }
    item { FieldSpacer() }
    item { UsernameFieldContent(usernameState) }
    item { FieldSpacer() }
    item { AuthTypeContent(authTypeState) }
    item { FieldSpacer() }
    // Only PASSWORD shows the password field; any other SSHAuthType value gets the key path and
    // passphrase fields. Switching hides the other group without clearing its state, so the
    // password and the key path can both hold text at the same time.
    if (authTypeState.value == SSHAuthType.PASSWORD) {
        item { PasswordContent(passwordState) }
    } else {
        item { PrivateKeyPathContent(privateKeyPathState) }
        item { FieldSpacer() }
        item { PassphraseContent(passphraseState) }
    }
    item { FieldSpacer() }
    item { HorizontalDivider() }
    item { FieldSpacer() }
    item { KeepAliveContent(enableKeepAliveState) }
    // The interval field is emitted only while the checkbox is ticked; unticking drops it from the
    // list but keeps the typed interval in keepAliveIntervalState.
    if (enableKeepAliveState.value) {
        item { FieldSpacer() }
        item { KeepAliveIntervalContent(keepAliveIntervalState) }
        item { FieldSpacer() }
        item { FieldSpacer() }
    }
    item { FieldSpacer() }
    item { HorizontalDivider() }
    item { FieldSpacer() }
    item { ReverseTunnelContent(enableReverseTunnelState) }
    item { FieldSpacer() }
    item { FieldSpacer() }
    // With the tunnel enabled, four more fields follow for the remote listen port and the local
    // SSH login; with it off none of them are in the list, though their states keep their values.
    if (enableReverseTunnelState.value) {
        item { FieldSpacer() }
        item { RemoteTunnelPortContent(remoteTunnelPortState) }
        item { FieldSpacer() }
        item { LocalSshPortContent(localSshPortState) }
        item { FieldSpacer() }
        item { LocalSshUsernameContent(localSshUsernameState) }
        item { FieldSpacer() }
        item { LocalSshPasswordContent(localSshPasswordState) }
    }
}

/**
 * Shared 8 dp vertical gap placed between items; spacers in a row add up, so two consecutive ones
 * give 16 dp.
 */
@Composable
private fun FieldSpacer() {
    Spacer(Modifier.height(8.dp))
}

@Composable
private fun HostFieldContent(hostState: MutableState<String>) {
    // Every edit goes straight into hostState; surrounding whitespace and empty text are stored
    // exactly as typed.
    TextField(
        value = hostState.value,
        onValueChange = { hostState.value = it },
        label = { Text("服务器地址") },
        placeholder = { Text("例如: 192.168.1.100") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
}

@Composable
private fun PortFieldContent(portState: MutableState<String>) {
    // The Number keyboard type only chooses the soft keyboard layout; onValueChange still stores
    // any text it receives, so whoever reads portState must parse and validate it.
    TextField(
        value = portState.value,
        onValueChange = { portState.value = it },
        label = { Text("端口") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

@Composable
private fun UsernameFieldContent(usernameState: MutableState<String>) {
    TextField(
        value = usernameState.value,
        onValueChange = { usernameState.value = it },
        label = { Text("用户名") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
}

/**
 * Two-way mapping: PASSWORD gets the password label and every other value gets the private key
 * label, matching the branch in sshConfigEditItems.
 */
private fun authTypeLabel(type: SSHAuthType): String =
    if (type == SSHAuthType.PASSWORD) "密码" else "私钥"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AuthTypeContent(authTypeState: MutableState<SSHAuthType>) {
    // Open or closed state of the menu, local to this item; the selected auth type itself lives in
    // authTypeState.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it }
    ) {
        // Read-only, so the empty onValueChange has no effect; the field shows the label of the
        // current selection, and menuAnchor ties the menu's position to this field.
        OutlinedTextField(
            value = authTypeLabel(authTypeState.value),
            onValueChange = {},
            readOnly = true,
            label = { Text("认证方式") },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor()
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Lists every SSHAuthType constant in declaration order; picking one sets the state
            // and closes the menu, which makes sshConfigEditItems re-run its branch and swap the
            // credential fields.
            SSHAuthType.values().forEach { type ->
                DropdownMenuItem(
                    text = { Text(authTypeLabel(type)) },
                    onClick = {
                        authTypeState.value = type
                        expanded = false
                    }
                )
            }
        }
    }
}

@Composable
private fun PasswordContent(passwordState: MutableState<String>) {
    // PasswordVisualTransformation masks only what is displayed; passwordState holds the plain
    // text.
    TextField(
        value = passwordState.value,
        onValueChange = { passwordState.value = it },
        label = { Text("密码") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        visualTransformation = PasswordVisualTransformation()
    )
}

@Composable
private fun PrivateKeyPathContent(privateKeyPathState: MutableState<String>) {
    TextField(
        value = privateKeyPathState.value,
        onValueChange = { privateKeyPathState.value = it },
        label = { Text("私钥文件路径") },
        placeholder = { Text("例如: /path/to/id_rsa") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
}

@Composable
private fun PassphraseContent(passphraseState: MutableState<String>) {
    // The label marks the passphrase as optional, so an empty string is an expected value for
    // passphraseState.
    TextField(
        value = passphraseState.value,
        onValueChange = { passphraseState.value = it },
        label = { Text("私钥密码（可选）") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        visualTransformation = PasswordVisualTransformation()
    )
}

@Composable
private fun KeepAliveContent(enableKeepAliveState: MutableState<Boolean>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Ticking writes enableKeepAliveState, which sshConfigEditItems reads to add or drop the
        // interval field.
        Checkbox(
            checked = enableKeepAliveState.value,
            onCheckedChange = { enableKeepAliveState.value = it }
        )
        Spacer(Modifier.width(8.dp))
        Text("启用心跳保活")
    }
}

@Composable
private fun KeepAliveIntervalContent(keepAliveIntervalState: MutableState<String>) {
    // The placeholder 10 is shown only while the field is empty and is never written into the
    // state, so an untouched field stays an empty string.
    TextField(
        value = keepAliveIntervalState.value,
        onValueChange = { keepAliveIntervalState.value = it },
        label = { Text("心跳间隔（秒）") },
        placeholder = { Text("10") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

@Composable
private fun ReverseTunnelContent(enableReverseTunnelState: MutableState<Boolean>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Ticking writes enableReverseTunnelState, which sshConfigEditItems reads to add or drop
        // the four tunnel fields.
        Checkbox(
            checked = enableReverseTunnelState.value,
            onCheckedChange = { enableReverseTunnelState.value = it }
        )
        Spacer(Modifier.width(8.dp))
        Text("启用反向隧道")
    }
}

@Composable
private fun RemoteTunnelPortContent(remoteTunnelPortState: MutableState<String>) {
    // Port the remote server is to listen on, kept as raw text like the other port fields.
    TextField(
        value = remoteTunnelPortState.value,
        onValueChange = { remoteTunnelPortState.value = it },
        label = { Text("远程隧道端口（远程服务器监听）") },
        placeholder = { Text("例如: 2222") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

@Composable
private fun LocalSshPortContent(localSshPortState: MutableState<String>) {
    // The label and placeholder mention 22, but an empty field stays empty in localSshPortState;
    // any fallback to 22 has to come from the code that reads the state.
    TextField(
        value = localSshPortState.value,
        onValueChange = { localSshPortState.value = it },
        label = { Text("本地 SSH 端口（默认22）") },
        placeholder = { Text("22") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

@Composable
private fun LocalSshUsernameContent(localSshUsernameState: MutableState<String>) {
    TextField(
        value = localSshUsernameState.value,
        onValueChange = { localSshUsernameState.value = it },
        label = { Text("本地 SSH 用户名") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
}

@Composable
private fun LocalSshPasswordContent(localSshPasswordState: MutableState<String>) {
    // Masked like the other secrets; the plain text goes into localSshPasswordState.
    TextField(
        value = localSshPasswordState.value,
        onValueChange = { localSshPasswordState.value = it },
        label = { Text("本地 SSH 密码") },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        visualTransformation = PasswordVisualTransformation()
    )
}
