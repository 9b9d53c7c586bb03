package com.ai.assistance.operit.ui.features.about.screens

/** 列表项的默认内容类型 */
private val patchDownloadSourceDialogContentType: (Any?) -> Any? = { null }
