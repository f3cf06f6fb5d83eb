/*
 * Base for choice lists built from a localized, comma-separated string. parseValues looks the
 * string up through Localizer and splits it on commas. Empty entries become null, and the result
 * is kept only if at least one entry is non-empty. handleKey, getValue and isReady then accept a
 * choice only when its slot holds a non-null name.
 */
package com.jalrorel.sdk.android;

public abstract class TokenList implements Platform {
    private String[] values = null;
    private String label = null;
    
    @Override
    public boolean handleKey(final int choice) {
        try {
            // False when the list is null, for a negative index, for an index past the end (the
            // exception is caught) or for a null slot. For example, if the split gives "a", "" and
            // "b", then 0 and 2 pass and 1 does not.
            return values != null && choice >= 0 && values[choice] != null;
        } catch (Exception e) {
            return false;
        }
    }
    
    protected boolean parseValues(String tokens) {
        // Clears the old values first, so a failed parse leaves the list not ready.
        values = null;
        if (tokens != null) {
            tokens = Localizer.get(tokens);
            if (tokens != null) {
                try {
                    String[] names = SdkUtils.splitOnChar(tokens, ',');
                    boolean anyValid = false;
                    for (int i = 0; i < names.length; ++i) {
                        if (names[i] != null && names[i].length() > 0) {
                            anyValid = true;
                        } else {
                            names[i] = null;
                        }
                    }
                    if (anyValid) {
                        values = names;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return values != null;
    }
    
    public String getNameAt(final int index) {
        return null;
    }
    
    protected void setLabel(final String value) {
        label = value;
    }
    
    /**
     * Returns the first equal slot, or -1 when there is no match, nothing has been parsed or value
     * is null (the exception is caught).
     */
    protected int indexOf(final String value) {
        int index = -1;
        try {
            for (int i = 0; i < values.length; ++i) {
                if (value.equals(values[i])) {
                    index = i;
                    break;
                }
            }
        } catch (Exception ex) {
            index = -1;
        }
        return index;
    }
    
    protected String getValue(final int index) {
        return handleKey(index) ? values[index] : null;
    }
    
    @Override
    public boolean isReady() {
        return values != null;
    }
    
    @Override
    public String getTitle() {
        return label;
    }
    
    protected void clear() {
        values = null;
    }
}
