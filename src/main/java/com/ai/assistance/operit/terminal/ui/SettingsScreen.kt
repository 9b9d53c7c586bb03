/*
 * Shows the terminal settings page and, in its place, either the SSH configuration screen or a
 * full-page mirror picker, chosen by two remembered flags. The picker keeps its own pending choice
 * and writes it to TerminalPrefs only on OK. It then hands the resolved source back, so the
 * settings row updates without rereading prefs. The update URL field writes through to prefs on
 * every edit, and the update check reads that stored URL, so what is typed is what gets checked.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.terminal.data.MirrorSource
import com.ai.assistance.operit.terminal.data.TerminalPrefs
import com.ai.assistance.operit.terminal.utils.UpdateChecker
import kotlinx.coroutines.launch

/** 终端设置：镜像源、SSH 配置、更新检查地址、重新打开环境配置 */
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered so one TerminalPrefs instance serves every recomposition of this screen; the
    // initial values below are read from it once.
    val prefs = remember { TerminalPrefs(context) }
    val scope = rememberCoroutineScope()
    val showSourceDialog = remember { mutableStateOf(false) }
    val showSsh = remember { mutableStateOf(false) }
    // Held as state because the picker reports the chosen source through onSelected; a value read
    // from prefs only once would leave the row showing the old mirror.
    val selectedSource = remember { mutableStateOf(prefs.selectedSource()) }
    val updateUrl = remember { mutableStateOf(prefs.updateCheckUrl) }

    // The sub-screens replace this page by returning early instead of drawing over it. SSH is
    // tested first, so if both flags were set the SSH screen wins. Clearing the flag in onBack
    // recomposes back to the settings page.
    if (showSsh.value) {
        SSHConfigScreen(onBack = { showSsh.value = false })
        return
    }
    // Dismiss and selection both clear the flag; only selection also updates the displayed source.
    if (showSourceDialog.value) {
        SourceSelectionPanel(
            prefs = prefs,
            onDismiss = { showSourceDialog.value = false },
            onSelected = { selectedSource.value = it; showSourceDialog.value = false }
        )
        return
    }

    Column(Modifier.fillMaxSize().background(SettingsTheme.backgroundColor).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = SettingsTheme.onSurfaceColor)
            }
            Text("Terminal settings", color = SettingsTheme.onSurfaceColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))
        SettingsRow("Package mirror", selectedSource.value.name) { showSourceDialog.value = true }
        // Read on every composition, so returning from the SSH screen shows the freshly saved
        // config. A saved config renders as username@host:port, for example name@host:22, and with
        // none saved the row reads Not set.
        SettingsRow("SSH", prefs.loadSshConfig()?.let { "${it.username}@${it.host}:${it.port}" } ?: "Not set") {
            showSsh.value = true
        }
        Spacer(Modifier.height(12.dp))
        // Each keystroke is stored at once, partial or empty URLs included. There is no separate
        // save step, and the update check reads this stored value rather than the field.
        OutlinedTextField(
            value = updateUrl.value,
            onValueChange = { updateUrl.value = it; prefs.updateCheckUrl = it },
            label = { Text("Update check URL") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        // Runs in this composition's scope with silent set to false, so up-to-date results and
        // failures are toasted as well as new versions. Leaving the screen cancels the scope
        // together with a check still in flight.
        Button(
            onClick = { scope.launch { UpdateChecker(context).checkForUpdates(false) } },
            colors = ButtonDefaults.buttonColors(containerColor = SettingsTheme.primaryColor)
        ) { Text("Check for updates") }
        Spacer(Modifier.height(8.dp))
        SettingsRow("Environment setup", "Show the setup again next time") {
            // Writes the flag straight into the terminal_prefs shared preferences file instead of
            // going through TerminalPrefs. It only sets the flag; the setup itself is not opened
            // from here.
            context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_first_launch", true).apply()
            Toast.makeText(context, "Setup will open next time", Toast.LENGTH_SHORT).show()
        }
    }
}

@Composable
private fun SettingsRow(title: String, value: String, onClick: () -> Unit) {
    // Because clickable comes before padding, the whole row, padding included, is the touch
    // target.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp)) {
        Text(title, color = SettingsTheme.onSurfaceColor, fontSize = 16.sp)
        Text(value, color = SettingsTheme.onSurfaceVariant, fontSize = 12.sp)
    }
}

/** 镜像源选择面板：单选列表，可删除 custom_* 源，可添加自定义源 */
@Composable
fun SourceSelectionPanel(prefs: TerminalPrefs, onDismiss: () -> Unit, onSelected: (MirrorSource) -> Unit) {
    val context = LocalContext.current
    // Add and delete go to prefs immediately and reload this config, but the chosen id stays
    // pending here until OK. Cancel therefore keeps the previous selection while keeping any
    // sources added or deleted.
    val config = remember { mutableStateOf(prefs.sourceConfig()) }
    val selectedId = remember { mutableStateOf(prefs.selectedSourceId) }
    val newName = remember { mutableStateOf("") }
    val newUrl = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(SettingsTheme.backgroundColor).padding(16.dp)) {
        Text("Package mirror", color = SettingsTheme.onSurfaceColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // With fill = false, a short list takes only its own height and a long one is capped at
        // the remaining space, so the add fields and buttons stay on screen below it. After a
        // delete, a pending choice of the deleted source falls back to whatever prefs now hold as
        // selected.
        LazyColumn(
            modifier = Modifier.weight(1f, fill = false),
            content = SourceSelectionLazyContent(
                config.value,
                selectedId,
                onDeleteCustomSource = { id ->
                    prefs.deleteCustomSource(id)
                    config.value = prefs.sourceConfig()
                    if (selectedId.value == id) selectedId.value = prefs.selectedSourceId
                },
                context = context
            )
        )
        OutlinedTextField(newName.value, { newName.value = it }, label = { Text("Custom name") }, singleLine = true)
        OutlinedTextField(newUrl.value, { newUrl.value = it }, label = { Text("Custom URL") }, singleLine = true)
        // Both fields must hold non-blank text, and the values are trimmed before saving. The new
        // source becomes the pending choice, and the fields are then emptied for the next entry.
        TextButton(
            onClick = {
                if (newName.value.isNotBlank() && newUrl.value.isNotBlank()) {
                    selectedId.value = prefs.addCustomSource(newName.value.trim(), newUrl.value.trim()).id
                    config.value = prefs.sourceConfig()
                    newName.value = ""
                    newUrl.value = ""
                }
            }
        ) { Text("Add source") }
        // OK persists the pending id first and then reads the source back from prefs, so
        // onSelected receives whatever prefs resolve that id to.
        Row {
            TextButton(onClick = onDismiss) { Text("Cancel") }
            TextButton(onClick = {
                prefs.selectedSourceId = selectedId.value
                onSelected(prefs.selectedSource())
            }) { Text("OK") }
        }
    }
}

/** 一行镜像源：单选、名称与地址，自定义源带删除按钮 */
@Composable
fun LazyItemScope.SourceSelectionItem(
    source: MirrorSource,
    selectedId: MutableState<String>,
    onDeleteCustomSource: (String) -> Unit,
    context: Context
) {
    // Builds the item content for a one-element list holding this source and runs its index 0 in
    // this item scope, so a single row is drawn by that content builder.
    with(SourceSelectionItemContent(listOf(source), selectedId, onDeleteCustomSource, context)) {
        this@SourceSelectionItem.invoke(0)
    }
}
