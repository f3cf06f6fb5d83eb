package com.jalrorel.sdk.android;

public class ApiException extends Exception {

  public ApiException(int code) {
    super("" + code);
    this.code = code;

    if (this.code == 0) {
      throw new IllegalArgumentException("");
    }

    message = Cache.getErrorMessage(this.code);
    if (message == null || message.length() <= 0) {
      message = "" + this.code;
    }
  }

  public int getCode() {
    return code;
  }

  public boolean isUnauthorized() {
    return code == 1001;
  }

  public boolean isForbidden() {
    return code == 1002;
  }

  public String getMessage() {
    return this.message;
  }

  public String toString() {
    return this.getMessage();
  }

  private String message = null;
  private int code = 0;
}
