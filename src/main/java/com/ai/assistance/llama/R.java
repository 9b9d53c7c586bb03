package com.ai.assistance.llama;

public final class R {
  private R() {
  }
}
