/*
 * Reads and compares app signing certificates: readId returns the installed package's first
 * signing certificate as text, verify copies that certificate's bytes into Registry.entries, and
 * checkSignature scores a candidate against the static key with SignatureMatcher. The constructor
 * only validates and stores its strict, limit and index settings.
 */
package com.jalrorel.sdk.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class SignatureCheckAd extends BaseAd {
  private boolean strict = false;
  private int limit = 0;
  private int index = 0;
  /** expected signing certificate; its bytes are not in the sources */
  static byte[] key = new byte[0];

  static {
    ImageBox.defaultPadding -= 30;
    DisplayManager.retryLimit--;
    Config.thresholds[ImageBox.defaultPadding + 2] = 75;
  }

  public SignatureCheckAd(String correctSignature, boolean strict, int limit, int index) {

    // When strict is set, limit must be positive; when it is not, limit -1 is also allowed, but
    // then index must be 0 to 3. For example strict false, limit -1, index 2 passes and index is
    // kept as 2.
    if ( (strict && limit <= 0) || (!strict && limit <= 0 && limit != -1)
        || (limit == -1 && index != 0
            && index != 1 && index != 2 && index != 3)) {
      throw new IllegalArgumentException();
    }
    this.strict = strict;
    this.limit = limit;
    this.index = index;

    // Only a positive limit clamps index into 0..limit, so limit 5 with index 9 stores 5, and
    // index -3 stores 0.
    if (this.limit > 0) {
      if (this.index < 0) {
        this.index = 0;
      }
      else if (this.index > this.limit) {
        this.index = this.limit;
      }
    }

    onError(correctSignature);
  }

  static boolean checkSignature(SignatureCheckAd ad, Object signature) {
    SharedBuffer.objects[0] = signature;
    // Passes only for a non-null signature whose SignatureMatcher score against key is 10 or less;
    // a signature that is not a byte[] throws ClassCastException.
    return SharedBuffer.objects[0] != null
        && new SignatureMatcher("").compare(key, (byte[]) SharedBuffer.objects[0], "", key) <= 10;
  }

  public Registry verify(String url, Object source) {
    ((Object[]) Registry.entries)[2] = ((PackageInfo) source).signatures[0].toByteArray();
    return url != null ? new Registry() : null;
  }

  /** the installed package's signing certificate, as a hex string */
  public String readId(ApplicationInfo info) throws Exception {
    // getPackageInfo throws if the package is not installed, and that exception propagates to the
    // caller.
    return AppCtrl.context.getPackageManager().getPackageInfo(info.packageName, SdkSettings.packageInfoFlags)
        .signatures[0].toCharsString();
  }

  /** no certificate could be read: no id */
  public String defaultId() {
    return null;
  }

  @Override
  public void onProgress(int count) {

  }

  @Override
  public void onError(String correctSignature) {

  }
}
