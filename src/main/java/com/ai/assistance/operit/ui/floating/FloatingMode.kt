package com.ai.assistance.operit.ui.floating

/** What the floating window shows; [FloatContext.onModeChange] switches between them. */
enum class FloatingMode {
    /** Small chat ball: a tap opens [WINDOW]. */
    BALL,
    /** Voice ball: a tap opens [FULLSCREEN], a long press shows the last reply. */
    VOICE_BALL,
    /** Floating chat window with the messages of the current chat. */
    WINDOW,
    /** Fullscreen voice assistant. */
    FULLSCREEN,
    /** Bubble with the last AI reply next to the ball. */
    RESULT_DISPLAY,
    /** Screen region selection sent to the AI. */
    SCREEN_OCR
}
