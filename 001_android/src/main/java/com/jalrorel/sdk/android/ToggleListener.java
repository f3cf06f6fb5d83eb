/*
 * Calls the owner's refresh on every checked-state change of any button it is attached to,
 * ignoring which button changed and its new state.
 */
package com.jalrorel.sdk.android;

import android.widget.CompoundButton;

final class ToggleListener implements CompoundButton.OnCheckedChangeListener
{
    
    private ByteReader owner;
    
    ToggleListener(final ByteReader owner) {
        this(owner, (byte) 0);
    }

    private ToggleListener(final ByteReader owner, final byte marker) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        this.owner.refresh();
    }
}
