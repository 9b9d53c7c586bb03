/*
 * Reports a mirror-selection stage, picks the fastest mirror for the patch and meta URLs,
 * announces that choice, then hands the mirror to the shared internal download routine and returns
 * the File it produces.
 */
package com.ai.assistance.operit.data.updates

import android.content.Context
import com.ai.assistance.operit.R
import java.io.File

internal suspend inline fun PatchUpdateInstaller.downloadAndPreparePatchUpdateWithProgress(
    context: Context,
    patchUrl: String,
    metaUrl: String,
    noinline onEvent: (PatchUpdateInstaller.ProgressEvent) -> Unit
): File {
    onEvent(
        PatchUpdateInstaller.ProgressEvent.StageChanged(
            PatchUpdateInstaller.Stage.SELECTING_MIRROR,
            context.getString(R.string.patch_update_stage_selecting_mirror)
        )
    )

    val selectedMirrorKey =
        selectFastestMirrorKeyWithProgress(
            patchUrl = patchUrl,
            metaUrl = metaUrl,
            onEvent = onEvent
        )

    // Sent before the download starts, so listeners learn the chosen mirror first.
    onEvent(PatchUpdateInstaller.ProgressEvent.MirrorSelected(selectedMirrorKey))

    return downloadAndPreparePatchUpdateInternal(
        context = context,
        patchUrl = patchUrl,
        metaUrl = metaUrl,
        initialMirrorKey = selectedMirrorKey,
        onEvent = onEvent
    )
}
