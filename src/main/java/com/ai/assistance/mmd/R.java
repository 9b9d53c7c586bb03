package com.ai.assistance.mmd;

public final class R {
  private R() {
  }
}
