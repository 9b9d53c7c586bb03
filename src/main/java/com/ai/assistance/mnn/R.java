package com.ai.assistance.mnn;

public final class R {
  private R() {
  }
}
