/*
 * Lists installed apps and, for a chosen app, lists its requested permissions grouped and coloured
 * by permission group, with switches to grant or revoke each one and a button that resets them
 * all. The state lives in remembered MutableStates inside AppPermissionsScreen and is handed to
 * togglePermission and the item content, so all of them read and write the same selected app,
 * permission list and error slot. Package data is read from the platform PackageManager on the IO
 * dispatcher. Grant, revoke and reset go through togglePermissionResult and
 * resetAppPermissionsResult, and after each success the whole permission list is read again rather
 * than patched.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The app whose permissions are shown. */
data class AppPermissionInfo(val app: AppInfo)

/**
 * Lists every installed package with flags 0, drops any package without application info, and
 * sorts by lowercased label so the order ignores case.
 */
private fun loadApps(context: Context): List<AppInfo> {
    val pm = context.packageManager
    return pm.getInstalledPackages(0).mapNotNull { info ->
        val appInfo = info.applicationInfo ?: return@mapNotNull null
        // The icon is left null. isSystemApp tests the FLAG_SYSTEM bit, because the infix and
        // binds tighter than != in Kotlin.
        AppInfo(
            name = appInfo.loadLabel(pm).toString(),
            packageName = info.packageName,
            icon = null,
            installTime = info.firstInstallTime,
            isSystemApp = appInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
        )
    }.sortedBy { it.name.lowercase() }
}

/**
 * An unknown package gives an empty list rather than an error. The results are sorted by compareBy
 * over four comparators, and each comparator is consulted only when the ones before it tie.
 */
private fun loadPermissions(context: Context, packageName: String): List<PermissionInfo> {
    val pm = context.packageManager
    val info: PackageInfo = try {
        pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
    } catch (e: PackageManager.NameNotFoundException) {
        return emptyList()
    }
    // A package that requests nothing yields an empty list. Missing flags become a zero-filled
    // array of the same size, so every permission then reads as not granted.
    val requested = info.requestedPermissions.orEmpty()
    val flags = info.requestedPermissionsFlags ?: IntArray(requested.size)
    // Flags are matched to names by index; getOrElse treats a flags array shorter than the name
    // list as not granted rather than throwing.
    return requested.mapIndexed { index, raw ->
        val permission = runCatching { pm.getPermissionInfo(raw, 0) }.getOrNull()
        // Masking keeps only the base protection level, so flag bits added on top do not stop a
        // dangerous permission from being recognised.
        val protection = permission?.protectionLevel?.and(android.content.pm.PermissionInfo.PROTECTION_MASK_BASE)
        // Short names take the text after the last dot: android.permission.CAMERA shows as CAMERA,
        // and android.permission-group.LOCATION shows as LOCATION.
        PermissionInfo(
            name = raw.substringAfterLast('.'),
            description = permission?.loadDescription(pm)?.toString().orEmpty(),
            granted = flags.getOrElse(index) { 0 } and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0,
            dangerous = protection == android.content.pm.PermissionInfo.PROTECTION_DANGEROUS,
            group = permission?.group?.substringAfterLast('.') ?: "undefined",
            rawName = raw
        )
    }.sortedWith(compareBy(UndefinedGroupOrder, GroupOrder, NotGrantedOrder, NameOrder))
}

/** Grants a revoked permission or revokes a granted one through `pm`; a failure shows the error. */
internal fun togglePermission(
    scope: CoroutineScope,
    permission: PermissionInfo,
    context: Context,
    selectedApp: MutableState<AppPermissionInfo?>,
    selectedAppPermissions: MutableState<List<PermissionInfo>>,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>
) {
    // Nothing happens when no app is selected; the app is read once, before the coroutine starts.
    val app = selectedApp.value ?: return
    scope.launch {
        // The action is the opposite of the granted value in the shown list: granted gives revoke,
        // and anything else gives grant.
        val action = if (permission.granted) "revoke" else "grant"
        val result = togglePermissionResult(action, app.app.packageName, permission)
        // On success the whole list is read again on IO, so the switches show the platform's state
        // instead of a local flip.
        if (result.success) {
            selectedAppPermissions.value = withContext(Dispatchers.IO) { loadPermissions(context, app.app.packageName) }
        } else {
            // The error text falls back from stderr to stdout to the exit code. With both outputs
            // empty and exit code 1, the dialog shows "exit 1".
            errorMessage.value = result.stderr.ifEmpty { result.stdout }.ifEmpty { "exit ${result.exitCode}" }
            showError.value = true
        }
    }
}

/** One permission: its name, group colour, description and a switch that grants or revokes it. */
@Composable
fun PermissionItem(permission: PermissionInfo, onClick: () -> Unit, color: Color) {
    // Both the row and the switch run onClick, so tapping either one toggles the same permission.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // A dangerous permission shows its name in the theme's error colour.
            Text(permission.name, color = if (permission.dangerous) MaterialTheme.colorScheme.error else Color.Unspecified)
            // The group label uses the colour that the screen assigned to this group.
            Text(permission.group, style = MaterialTheme.typography.labelSmall, color = color)
            if (permission.description.isNotEmpty()) Text(permission.description, style = MaterialTheme.typography.bodySmall)
        }
        // The switch only mirrors granted, so it changes when the reloaded list arrives, not at
        // the moment of the tap.
        Switch(
            checked = permission.granted,
            onCheckedChange = PermissionItemToggle(onClick),
            thumbContent = if (permission.granted) ComposableSingletonsAppPermissionsScreenKt.checkIcon else null
        )
    }
}

/** App permission manager: pick an app, then grant, revoke or reset its permissions. */
@Composable
fun AppPermissionsScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val apps = remember { mutableStateOf<List<AppInfo>>(emptyList()) }
    val query = remember { mutableStateOf("") }
    val selectedApp = remember { mutableStateOf<AppPermissionInfo?>(null) }
    val selectedAppPermissions = remember { mutableStateOf<List<PermissionInfo>>(emptyList()) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showError = remember { mutableStateOf(false) }
    // The apps load once, on the IO dispatcher, when the screen first appears.
    LaunchedEffect(Unit) { apps.value = withContext(Dispatchers.IO) { loadApps(context) } }
    // Keyed on the selected app, so each new selection reloads its permissions. Clearing the
    // selection ends the effect early, and the cancel button empties the list instead.
    LaunchedEffect(selectedApp.value) {
        val app = selectedApp.value ?: return@LaunchedEffect
        selectedAppPermissions.value = withContext(Dispatchers.IO) { loadPermissions(context, app.app.packageName) }
    }

    val app = selectedApp.value
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // With no app selected the screen is the searchable app list; otherwise it shows the
        // selected app's permissions.
        if (app == null) {
            OutlinedTextField(value = query.value, onValueChange = { query.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            // A blank query shows every app; otherwise the query matches the label or the package
            // name, ignoring case.
            val shown = apps.value.filter { query.value.isBlank() || it.name.contains(query.value, true) || it.packageName.contains(query.value, true) }
            LazyColumn {
                // Package names are unique among installed packages, as the lazy list requires for
                // its keys.
                items(shown, key = { it.packageName }) { info ->
                    Column(modifier = Modifier.fillMaxWidth().clickable { selectedApp.value = AppPermissionInfo(info) }.padding(vertical = 8.dp)) {
                        Text(info.name)
                        Text(info.packageName, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(app.app.name, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                // Cancel returns to the app list and empties the permission list, so the next app
                // does not briefly show the previous app's permissions.
                TextButton(onClick = { selectedApp.value = null; selectedAppPermissions.value = emptyList() }) { Text(stringResource(android.R.string.cancel)) }
                // Reset works on the app captured in this composition. On failure the message is
                // stderr, or stdout when stderr is empty.
                OutlinedButton(onClick = {
                    scope.launch {
                        val result = resetAppPermissionsResult(app.app.packageName)
                        if (!result.success) {
                            errorMessage.value = result.stderr.ifEmpty { result.stdout }
                            showError.value = true
                        } else {
                            selectedAppPermissions.value = withContext(Dispatchers.IO) { loadPermissions(context, app.app.packageName) }
                        }
                    }
                }) { Text(stringResource(R.string.app_permissions_reset)) }
            }
            val permissions = selectedAppPermissions.value
            val palette = listOf(Color(0xFF5C6BC0), Color(0xFF26A69A), Color(0xFFFFA726), Color(0xFFAB47BC), Color(0xFF78909C))
            // Groups take colours in the order they first appear in the sorted list, cycling
            // through the five-colour palette: with seven groups, the sixth and seventh reuse the
            // first two colours.
            val groupColors = permissions.map { it.group }.distinct().withIndex().associate { (i, g) -> g to palette[i % palette.size] }
            LazyColumn {
                // groupBy keeps first-appearance order, so sections follow the sort from
                // loadPermissions. Each header is keyed group:<name>, which keeps it apart from
                // the item keys, which are the raw permission names.
                permissions.groupBy { it.group }.forEach { (group, items) ->
                    item(key = "group:$group") { Text(group, style = MaterialTheme.typography.titleSmall) }
                    items(
                        count = items.size,
                        key = AppPermissionsItemKey({ _, item -> (item as PermissionInfo).rawName }, items),
                        contentType = AppPermissionsItemContentType(items)
                    ) { index ->
                        AppPermissionsItemContent(
                            items, scope, context, groupColors, group,
                            selectedApp, selectedAppPermissions, errorMessage, showError
                        )(this, index)
                    }
                }
                item(content = ComposableSingletonsAppPermissionsScreenKt.bottomSpacer)
            }
        }
    }
    // The dialog shows the current error slot. Dismissing or confirming only hides it, and the
    // next failure overwrites the text.
    if (showError.value) {
        AlertDialog(
            onDismissRequest = { showError.value = false },
            text = { Text(errorMessage.value.orEmpty()) },
            confirmButton = { TextButton(onClick = { showError.value = false }) { ConfirmButtonLabel(context) } }
        )
    }
}
