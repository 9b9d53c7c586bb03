/*
 * Lists the project kinds, from web to a blank project.
 */
package com.ai.assistance.operit.ui.features.chat.webview

enum class ProjectType {
    WEB, ANDROID, FLUTTER, NODE, TYPESCRIPT, PYTHON, JAVA, GO, OFFICE, BLANK
}
