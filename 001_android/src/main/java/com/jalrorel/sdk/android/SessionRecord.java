/*
 * Plain record whose toString joins kind, count, name, value, extra and timestamp with "|", e.g.
 * 1|2|a|b|c|100; note is not part of the output.
 */
package com.jalrorel.sdk.android;

import android.text.TextUtils;

final class SessionRecord
{
    public int kind;
    public int count;
    public String name;
    public String value;
    public String extra;
    public long timestamp;
    public String note;
    
    @Override
    public final String toString() {
        return TextUtils.join("|", new Object[] { this.kind, this.count, this.name, this.value, this.extra, this.timestamp });
    }
}
