/*
 * Feeds streamed reply characters into the view model's displayed message and a sentence buffer,
 * asking the view model to speak the buffer at any end character or once it holds 50 characters.
 * The shared Ref flags carry state across calls: the first character clears the old message, and
 * the first-sentence flag stays true until a sentence is actually spoken.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import kotlin.jvm.internal.Ref

class StreamCharHandler(
  private val isFirstChar: Ref.BooleanRef,
  private val viewModel: FloatingFullscreenModeViewModel,
  private val sb: StringBuilder,
  private val endChars: String,
  private val isFirstSentence: Ref.BooleanRef,
  private val cleaners: List<String>,
) {
  fun handle(c: Char) {
    if (isFirstChar.element) {
      viewModel.aiMessage = ""
      isFirstChar.element = false
    }
    viewModel.aiMessage = viewModel.aiMessage + c
    sb.append(c)
    if (endChars.contains(c) || sb.length >= 50) {
      val sentence = sb.toString()
      val didSpeak = viewModel.trySpeak(sentence, isFirstSentence.element, cleaners)
      // When trySpeak declines, the buffer is kept and grows, so speaking is retried on every
      // later character once its length is 50 or more.
      if (didSpeak) {
        isFirstSentence.element = false
        sb.clear()
      }
    }
  }
}
