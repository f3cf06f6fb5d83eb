/*
 * An IOException subtype with no members of its own, so callers can catch it apart from other I/O
 * failures.
 */
package com.jalrorel.sdk.android;

import java.io.IOException;

public class TransferException extends IOException {
}
