package com.jalrorel.sdk.android;

/** Compares a signature with the expected one; the score is the number of differing bytes (0 = equal). */
final class SignatureMatcher {

  SignatureMatcher(String name) {
  }

  int compare(byte[] expected, byte[] actual, String name, byte[] alternative) {
    return Math.min(distance(expected, actual), distance(alternative, actual));
  }

  private static int distance(byte[] a, byte[] b) {
    if (a == null || b == null) {
      return Integer.MAX_VALUE;
    }
    int n = Math.min(a.length, b.length);
    int d = Math.max(a.length, b.length) - n;
    for (int i = 0; i < n; i++) {
      if (a[i] != b[i]) {
        d++;
      }
    }
    return d;
  }
}
