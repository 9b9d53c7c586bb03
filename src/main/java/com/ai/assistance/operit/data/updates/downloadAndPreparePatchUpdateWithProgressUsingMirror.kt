/*
 * Starts the internal patch download from a mirror key the caller already chose, so no mirror
 * probing, stage event or MirrorSelected event comes from here.
 */
package com.ai.assistance.operit.data.updates

import android.content.Context
import java.io.File

internal suspend inline fun PatchUpdateInstaller.downloadAndPreparePatchUpdateWithProgressUsingMirror(
    context: Context,
    patchUrl: String,
    metaUrl: String,
    mirrorKey: String,
    noinline onEvent: (PatchUpdateInstaller.ProgressEvent) -> Unit
): File {
    return downloadAndPreparePatchUpdateInternal(
        context = context,
        patchUrl = patchUrl,
        metaUrl = metaUrl,
        initialMirrorKey = mirrorKey,
        onEvent = onEvent
    )
}
