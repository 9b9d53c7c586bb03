/*
 * Hands the given APK file to the patch update installer for installation.
 */
package com.ai.assistance.operit.ui.features.about.screens

import android.content.Context

import com.ai.assistance.operit.data.updates.PatchUpdateInstaller

import java.io.File

fun installMirrorPatchUpdate(context: Context, apk: File) {
    PatchUpdateInstaller.installApk(context, apk)
}
