/*
 * Shows the about screen and drives in-app updates through a chain of dialogs. A status observer
 * feeds `status`, which enables the check button and offers a download. The method dialog leads
 * either to the browser or to a source dialog: the full-APK source dialog, or the patch source
 * dialog when both patch and meta URLs exist. Both source dialogs start probes and pass a chosen
 * URL or mirror key to a suspend downloader. The downloader writes `fullUpdateState` and
 * `downloadedFile`, and the progress dialog reads them to show progress, an error or the install
 * button.
 */
package com.ai.assistance.operit.ui.features.about.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Observer
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.updates.PatchUpdateInstaller
import com.ai.assistance.operit.data.updates.UpdateManager
import com.ai.assistance.operit.data.updates.UpdateStatus
import com.ai.assistance.operit.util.GithubReleaseUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Rows of the licenses dialog, in this order; an entry whose website is blank gets no open-link
 * button.
 */
private val openSourceLibraries = listOf(
    OpenSourceLibrary("Jetpack Compose", "Android UI toolkit", "Apache License 2.0", "https://developer.android.com/jetpack/compose"),
    OpenSourceLibrary("Kotlin Coroutines", "Asynchronous programming for Kotlin", "Apache License 2.0", "https://github.com/Kotlin/kotlinx.coroutines"),
    OpenSourceLibrary("OkHttp", "HTTP client", "Apache License 2.0", "https://square.github.io/okhttp/"),
    OpenSourceLibrary("Mozilla Rhino", "JavaScript engine", "Mozilla Public License 2.0", "https://github.com/mozilla/rhino"),
    OpenSourceLibrary("ObjectBox", "Object database", "Apache License 2.0", "https://objectbox.io")
)

/** About screen: logo, version, update check and install, beta plan, licenses, contact, copyright. */
@Composable
fun AboutScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val updateManager = remember { UpdateManager.getInstance(context) }
    val preferences = remember { UserPreferencesManager.getInstance(context) }
    val betaPlanEnabled by preferences.betaPlanEnabled.collectAsState(initial = false)

    // Seeds the status from the manager's current value so the screen shows a known status before
    // the observer fires; a null value falls back to Initial.
    var status by remember { mutableStateOf<UpdateStatus>(updateManager.updateStatus.value ?: UpdateStatus.Initial) }
    // Keyed on the manager, so the observer is registered once per manager and handed to the
    // returned disposable together with it when the effect leaves.
    DisposableEffect(updateManager) {
        // The observer takes Any? and keeps only values that are an UpdateStatus; anything else
        // leaves the shown status as it was.
        val observer = Observer<Any?> { value -> if (value is UpdateStatus) status = value }
        updateManager.updateStatus.observeForever(observer)
        UpdateStatusObserverDisposable(updateManager, observer)
    }

    // Each dialog below is drawn only while its flag or state is set; closing one clears its flag
    // before the next is raised.
    var showMethodDialog by remember { mutableStateOf(false) }
    var showSourceDialog by remember { mutableStateOf(false) }
    var showPatchDialog by remember { mutableStateOf(false) }
    var showLicenses by remember { mutableStateOf(false) }
    // Non-null while a download or its result is on screen; the two downloaders write it and the
    // progress dialog reads it.
    val fullUpdateState = remember { mutableStateOf<FullUpdateDialogState?>(null) }
    // Set by the downloaders just before they report READY_TO_INSTALL, so the install button
    // always finds the file.
    val downloadedFile = remember { mutableStateOf<File?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { lambda457236238() }
        item {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
                Text(
                    stringResource(R.string.about_version, updateManager.currentVersion()),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        item {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Disabled while a check is running, so repeated taps cannot start overlapping
                // checks.
                Button(
                    onClick = { scope.launch { updateManager.checkForUpdates() } },
                    enabled = status !is UpdateStatus.Checking
                ) { Text(stringResource(R.string.check_for_updates)) }
                UpdateStatusText(status)
                val available = status as? UpdateStatus.Available
                // Offered only for an Available status; the dialogs below test the same cast, so
                // they close by themselves if the status changes.
                if (available != null) {
                    TextButton(onClick = { showMethodDialog = true }) { Text(stringResource(R.string.download_update)) }
                }
            }
        }
        item {
            SettingsGroup {
                SettingsRow(
                    icon = Icons.Default.Science,
                    iconTint = MaterialTheme.colorScheme.primary,
                    title = stringResource(R.string.beta_plan),
                    subtitle = stringResource(R.string.beta_plan_desc),
                    trailing = {
                        Switch(
                            checked = betaPlanEnabled,
                            onCheckedChange = { enabled -> scope.launch { saveBetaPlanEnabled(preferences, enabled) } }
                        )
                    }
                )
                SettingsRow(
                    icon = Icons.Default.Code,
                    iconTint = MaterialTheme.colorScheme.primary,
                    title = stringResource(R.string.open_source_licenses),
                    subtitle = null,
                    onClick = { showLicenses = true }
                )
            }
        }
        item(content = lambda1054081190)
        item(content = lambda1499618501)
    }

    // Recomputed after the list because the dialogs read it outside the LazyColumn scope.
    val available = status as? UpdateStatus.Available
    if (showMethodDialog && available != null) {
        AlertDialog(
            onDismissRequest = { showMethodDialog = false },
            title = lambda1278808157,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Card(modifier = Modifier.fillMaxWidth().clickable {
                        showMethodDialog = false
                        openUrl(context, available.updateUrl)
                    }) { lambdaMinus1400457050() }
                    Card(modifier = Modifier.fillMaxWidth().clickable {
                        showMethodDialog = false
                        // The patch route needs both the patch URL and the meta URL; if either is
                        // missing, the full-APK source dialog opens instead.
                        if (available.patchUrl != null && available.metaUrl != null) showPatchDialog = true
                        else showSourceDialog = true
                    }) { lambda799752367() }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showMethodDialog = false }, content = lambdaMinus1010866294) }
        )
    }

    if (showSourceDialog && available != null) {
        // Maps source names to URLs: "GitHub" to the direct download URL, and each mirror prefix
        // key to that URL rewritten through mirrorUrl. It is rebuilt only when the Available
        // status object changes.
        val probeUrls = remember(available) {
            mapOf("GitHub" to available.downloadUrl) +
                PatchUpdateInstaller.mirrorPrefixes.keys.associateWith { PatchUpdateInstaller.mirrorUrl(it, available.downloadUrl) }
        }
        // Only the mirrors, with the direct entry removed, so the dialog content can list them
        // apart from the direct row.
        val mirroredUrls = remember(probeUrls) { probeUrls - "GitHub" }
        val probeResults = remember { mutableStateOf<Map<String, GithubReleaseUtil.ProbeResult>>(emptyMap()) }
        // Restarts the probes only when the URL map changes; the probes get the effect's own
        // scope.
        LaunchedEffect(probeUrls) { launchDownloadSourceProbes(this, probeUrls, probeResults) }
        // Closes the dialog first, then downloads in the screen's scope, so the download keeps
        // running after the dialog leaves composition.
        val onDownload: (String) -> Unit = { url ->
            showSourceDialog = false
            scope.launch { downloadFullUpdate(context, url, fullUpdateState, downloadedFile) }
        }
        // The confirm button picks the successful probe with the lowest latency, and a missing
        // latency counts as Long.MAX_VALUE. For example, A ok at 120 ms, B ok with no latency and
        // C failed gives A. With no successful probe the key is null, and the direct download URL
        // is used.
        AlertDialog(
            onDismissRequest = { showSourceDialog = false },
            title = lambda864841584,
            text = {
                LazyColumn(content = DownloadSourceDialogContent(mirroredUrls, available, onDownload, probeResults, probeUrls))
            },
            confirmButton = {
                TextButton(onClick = {
                    val fastest = probeResults.value.filter { it.value.ok }.minByOrNull { it.value.latencyMs ?: Long.MAX_VALUE }?.key
                    onDownload(probeUrls[fastest] ?: available.downloadUrl)
                }, content = lambdaMinus456136575)
            },
            dismissButton = { TextButton(onClick = { showSourceDialog = false }, content = lambda1179899635) }
        )
    }

    // The smart cast on `available` lets the patch and meta URLs be read as non-null below.
    if (showPatchDialog && available?.patchUrl != null && available.metaUrl != null) {
        val patchUrl = available.patchUrl
        val metaUrl = available.metaUrl
        // GITHUB_KEY comes first and is followed by the mirror keys; the list is remembered, so
        // the probe effect keyed on it runs once per time the dialog is shown.
        val keys = remember { listOf(PatchUpdateInstaller.GITHUB_KEY) + PatchUpdateInstaller.mirrorPrefixes.keys }
        val probeResults = remember { mutableStateOf<Map<String, PatchUpdateInstaller.MirrorProbeSummary>>(emptyMap()) }
        // Probes every key against both the patch file and the meta file, each rewritten through
        // mirrorUrl for that key.
        LaunchedEffect(keys) {
            launchMirrorProbes(
                keys, patchUrl, keys.associateWith { PatchUpdateInstaller.mirrorUrl(it, patchUrl) },
                metaUrl, keys.associateWith { PatchUpdateInstaller.mirrorUrl(it, metaUrl) }, probeResults
            )
        }
        // A null key selects the downloader overload that takes no mirror key; the confirm button
        // uses that route.
        val onDownload: (String?) -> Unit = { mirrorKey ->
            showPatchDialog = false
            scope.launch { downloadPatchUpdate(context, patchUrl, metaUrl, mirrorKey, fullUpdateState, downloadedFile) }
        }
        // Built once per key list, so the item lambda keeps the first onDownload wrapper it was
        // given.
        val itemContent = remember(keys) { PatchDownloadSourceDialogItemsContent(keys, { onDownload(it) }, probeResults, keys).content }
        AlertDialog(
            onDismissRequest = { showPatchDialog = false },
            title = lambdaMinus2040135215,
            text = {
                LazyColumn {
                    // Each row is keyed by its own mirror key, so rows stay matched to their probe
                    // results when they recompose.
                    items(
                        count = keys.size,
                        key = PatchDownloadSourceDialogItemsKey({ it as Any }, keys),
                        contentType = PatchDownloadSourceDialogItemsContentType({ null }, keys),
                        itemContent = itemContent
                    )
                }
            },
            confirmButton = { TextButton(onClick = { onDownload(null) }, content = lambdaMinus1766157792) },
            dismissButton = { TextButton(onClick = { showPatchDialog = false }, content = lambdaMinus22673516) }
        )
    }

    // The dialog has an empty dismiss request, so a tap outside or the back button cannot close
    // it; only its own buttons clear the state.
    fullUpdateState.value?.let { state ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text(state.message) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A known percentage draws a determinate bar and an unknown total draws an
                    // indeterminate one.
                    if (state.phase == FullUpdatePhase.DOWNLOADING_APK) {
                        val percent = state.progressPercent
                        if (percent != null) LinearProgressIndicator(progress = { percent / 100f }, modifier = Modifier.fillMaxWidth())
                        else LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        // Sizes are shown in whole KB by integer division; for example, 1,536,000
                        // bytes read shows "1500 KB".
                        Text("${state.readBytes / 1024} KB" + (state.totalBytes?.let { " / ${it / 1024} KB" } ?: "") +
                            " · ${state.speedBytesPerSec / 1024} KB/s")
                    }
                    state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                val file = downloadedFile.value
                if (state.phase == FullUpdatePhase.READY_TO_INSTALL && file != null) {
                    // Clears the dialog before installing. A file with the "apk" extension goes to
                    // the full installer; any other file goes to the patch installer.
                    TextButton(onClick = {
                        fullUpdateState.value = null
                        if (file.extension == "apk") installFullUpdate(context, file) else installMirrorPatchUpdate(context, file)
                    }) { Text(stringResource(R.string.install_update)) }
                }
            },
            dismissButton = {
                if (state.phase != FullUpdatePhase.DOWNLOADING_APK) {
                    // Close is hidden while downloading, so a running download cannot be
                    // dismissed.
                    TextButton(onClick = { fullUpdateState.value = null }, content = lambda607115021)
                }
            }
        )
    }

    if (showLicenses) {
        AlertDialog(
            onDismissRequest = { showLicenses = false },
            title = lambda1900552037,
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(openSourceLibraries.size) { index ->
                        val library = openSourceLibraries[index]
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(library.name, style = MaterialTheme.typography.titleSmall)
                                Text(library.license, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
                                Text(library.description, style = MaterialTheme.typography.bodySmall)
                            }
                            // The link button appears only for entries that have a website.
                            if (library.website.isNotBlank()) {
                                IconButton(onClick = { openUrl(context, library.website) }, content = lambdaMinus552338009)
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showLicenses = false }, content = lambdaMinus759212719) }
        )
    }
}

@Composable
private fun UpdateStatusText(status: UpdateStatus) {
    val text = when (status) {
        // Initial draws nothing at all, not even the status line.
        UpdateStatus.Initial -> return
        UpdateStatus.Checking -> stringResource(R.string.checking_for_updates)
        is UpdateStatus.Available -> stringResource(R.string.update_available, status.newVersion)
        is UpdateStatus.UpToDate -> stringResource(R.string.already_latest_version)
        is UpdateStatus.Error -> stringResource(R.string.update_check_failed, status.message)
    }
    Text(text, style = MaterialTheme.typography.bodyMedium)
    // Release notes appear under the status only for an Available status with non-blank notes.
    if (status is UpdateStatus.Available && status.releaseNotes.isNotBlank()) {
        Text(status.releaseNotes, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

private fun openUrl(context: Context, url: String) {
    // Failures to start the activity are swallowed, for example when no app can open the URL.
    // FLAG_ACTIVITY_NEW_TASK is set because the context may not be an activity.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/** Downloads the full APK from [url] into the cache, reporting progress and speed. */
private suspend fun downloadFullUpdate(
    context: Context,
    url: String,
    state: MutableState<FullUpdateDialogState?>,
    downloaded: MutableState<File?>
) {
    val message = context.getString(R.string.downloading_update)
    // Publishes the downloading phase before any I/O, so the dialog opens at once with an
    // indeterminate bar.
    state.value = FullUpdateDialogState(FullUpdatePhase.DOWNLOADING_APK, message)
    try {
        val file = withContext(Dispatchers.IO) {
            // Saves to cache/updates under the URL's last path segment with any query dropped, so
            // "…/app.apk?t=1" becomes "app.apk". A blank name becomes "update.apk", and an
            // existing file of that name is overwritten.
            val out = File(File(context.cacheDir, "updates").apply { mkdirs() }, url.substringAfterLast('/').substringBefore('?').ifBlank { "update.apk" })
            PatchUpdateInstaller.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                val body = response.body ?: throw IllegalStateException("Empty response")
                // A length of zero or less means unknown; it becomes null, which gives no
                // percentage and no total in the dialog.
                val total = body.contentLength().takeIf { it > 0 }
                val start = System.currentTimeMillis()
                var read = 0L
                out.outputStream().use { output ->
                    val input = body.byteStream()
                    val buffer = ByteArray(64 * 1024)
                    // Reads in 64 KiB chunks until read returns a negative count, and publishes a
                    // fresh state after every chunk.
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        read += n
                        // Elapsed time is at least 1 ms, so the speed never divides by zero.
                        val elapsed = (System.currentTimeMillis() - start).coerceAtLeast(1)
                        // For example, 524,288 of 2,097,152 bytes gives 25 percent, and 2,048,000
                        // bytes after 1000 ms gives 2,048,000 B/s, shown as 2000 KB/s.
                        state.value = FullUpdateDialogState(
                            FullUpdatePhase.DOWNLOADING_APK, message,
                            progressPercent = total?.let { (read * 100 / it).toInt() },
                            readBytes = read, totalBytes = total, speedBytesPerSec = read * 1000 / elapsed
                        )
                    }
                }
            }
            out
        }
        // Set before the ready phase so the install button never sees a null file.
        downloaded.value = file
        state.value = FullUpdateDialogState(FullUpdatePhase.READY_TO_INSTALL, context.getString(R.string.update_ready_to_install))
    } catch (e: Exception) {
        // Any exception, including I/O and HTTP failures, ends in the ERROR phase with its
        // message; the dialog then offers only Close.
        state.value = FullUpdateDialogState(FullUpdatePhase.ERROR, context.getString(R.string.update_download_failed), errorMessage = e.message)
    }
}

/** Downloads the patch update through [mirrorKey] (the fastest source when null). */
private suspend fun downloadPatchUpdate(
    context: Context,
    patchUrl: String,
    metaUrl: String,
    mirrorKey: String?,
    state: MutableState<FullUpdateDialogState?>,
    downloaded: MutableState<File?>
) {
    val message = context.getString(R.string.downloading_update)
    state.value = FullUpdateDialogState(FullUpdatePhase.DOWNLOADING_APK, message)
    // Only download-progress events update the dialog; other event types are ignored. A total of
    // zero or less is treated as unknown.
    val onEvent: (PatchUpdateInstaller.ProgressEvent) -> Unit = { event ->
        if (event is PatchUpdateInstaller.ProgressEvent.DownloadProgress) {
            state.value = FullUpdateDialogState(
                FullUpdatePhase.DOWNLOADING_APK, message,
                progressPercent = event.totalBytes.takeIf { it > 0 }?.let { (event.downloadedBytes * 100 / it).toInt() },
                readBytes = event.downloadedBytes, totalBytes = event.totalBytes.takeIf { it > 0 },
                speedBytesPerSec = event.speedBytesPerSecond
            )
        }
    }
    try {
        // The mirror key selects which installer overload runs; a null key calls the overload
        // without one.
        val file = if (mirrorKey == null) {
            PatchUpdateInstaller.downloadAndPreparePatchUpdate(context, patchUrl, metaUrl, onEvent)
        } else {
            PatchUpdateInstaller.downloadAndPreparePatchUpdate(context, patchUrl, metaUrl, mirrorKey, onEvent)
        }
        // The prepared file is published before the ready phase, the same order as the full
        // download uses.
        downloaded.value = file
        state.value = FullUpdateDialogState(FullUpdatePhase.READY_TO_INSTALL, context.getString(R.string.update_ready_to_install))
    } catch (e: Exception) {
        state.value = FullUpdateDialogState(FullUpdatePhase.ERROR, context.getString(R.string.update_download_failed), errorMessage = e.message)
    }
}

/** Group of settings rows on a card. */
@Composable
fun SettingsGroup(content: @Composable ColumnScope.() -> Unit) {
    // Gives every group the full width, with a small vertical padding around its rows.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(vertical = 4.dp), content = content)
    }
}

/** Row with an icon, a title and a subtitle (text or content), optionally clickable, with a trailing slot. */
@Composable
fun SettingsRow(
    icon: ImageVector,
    iconTint: Color,
    title: String,
    subtitle: String? = null,
    subtitleContent: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null
) {
    // Clickable is applied before padding, so the padded area is part of the tap target; rows
    // without onClick get no click handling or ripple.
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(26.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            if (subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Custom subtitle content is drawn after the text subtitle, and both can be given
            // together.
            subtitleContent?.invoke()
        }
        // The trailing slot, such as the beta switch, sits after the weighted column at the row's
        // end.
        trailing?.invoke()
    }
}

/** Text given as HTML (bold, italics, links). */
@Composable
fun HtmlText(html: String, style: TextStyle) {
    // The HTML is parsed only when the string changes, not on every recomposition.
    Text(text = remember(html) { AnnotatedString.fromHtml(html) }, style = style)
}

/** Click on the GitHub row: downloads the release's APK. */
internal class DownloadSourceDialogUpdateAction(
    private val onDownload: (String) -> Unit,
    private val status: UpdateStatus.Available
) : () -> Unit {
    /**
     * Always uses the direct download URL, never a mirrored one.
     */
    override fun invoke() { onDownload(status.downloadUrl) }
}

/** Download source row with its probe result (latency or error). */
@Composable
internal fun MirrorSourceRow(
    probeUrls: Map<String, String>,
    name: String,
    description: String?,
    icon: ImageVector,
    probe: GithubReleaseUtil.ProbeResult?,
    onClick: () -> Unit
) {
    // True when the source map has entries and this row's probe succeeded; it sets only the row's
    // highlight colour.
    val fastest = probeUrls.keys.isNotEmpty() && probe?.ok == true
    mirrorSourceRow(name = name, description = description, icon = icon, result = probe, isFastest = fastest, onDownload = onClick)
}

@Composable
internal fun mirrorSourceRow(
    name: String,
    description: String?,
    icon: ImageVector,
    result: GithubReleaseUtil.ProbeResult?,
    isFastest: Boolean,
    onDownload: () -> Unit
) {
    SourceRow(
        title = name,
        description = description,
        icon = icon,
        probeText = when {
            // A null result means the probe is still running; a success without a latency shows "?
            // ms"; a failure shows its error or a generic unavailable text.
            result == null -> stringResource(R.string.probing_source)
            result.ok -> "${result.latencyMs ?: "?"} ms"
            else -> result.error ?: stringResource(R.string.source_unavailable)
        },
        ok = isFastest,
        onClick = onDownload
    )
}

@Composable
internal fun patchDownloadSourceDialogMirrorSourceRow(
    keys: List<String>,
    title: String,
    description: String?,
    icon: ImageVector,
    probe: PatchUpdateInstaller.MirrorProbeSummary?,
    available: Boolean,
    onClick: () -> Unit
) {
    SourceRow(
        title = title,
        description = description,
        icon = icon,
        probeText = when {
            probe == null -> stringResource(R.string.probing_source)
            // Patch probes also show the measured speed in whole KB/s when the probe reports one.
            probe.ok -> "${probe.latencyMs ?: "?"} ms" + (probe.bytesPerSec?.let { " · ${it / 1024} KB/s" } ?: "")
            else -> probe.error ?: stringResource(R.string.source_unavailable)
        },
        ok = available && keys.isNotEmpty(),
        onClick = onClick
    )
}

@Composable
private fun SourceRow(
    title: String,
    description: String?,
    icon: ImageVector,
    probeText: String,
    ok: Boolean,
    onClick: () -> Unit
) {
    // The whole row, icon included, is the tap target.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            if (description != null) Text(description, style = MaterialTheme.typography.bodySmall)
            // The probe line uses the primary colour when `ok` is true and the error colour
            // otherwise.
            Text(
                probeText,
                style = MaterialTheme.typography.labelSmall,
                color = if (ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
            )
        }
        Icon(Icons.Default.SystemUpdate, contentDescription = null)
    }
}
