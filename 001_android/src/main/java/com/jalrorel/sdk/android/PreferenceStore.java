/*
 * Keeps string preferences encrypted with the given cipher. Writes go into one editor, opened on
 * the first put and shared by the puts that follow. They reach storage only when commit is called,
 * which also drops the editor so the next put opens a new one.
 */
package com.jalrorel.sdk.android;

import android.content.SharedPreferences;

public class PreferenceStore
{
    private final SharedPreferences prefs;
    private final Cipher cipher;
    private SharedPreferences.Editor editor;
    
    public PreferenceStore(final SharedPreferences psp, final Cipher cipher) {
        this.prefs = psp;
        this.cipher = cipher;
        this.editor = null;
    }
    
    public void commit() {
        if (this.editor != null) {
            this.editor.commit();
            this.editor = null;
        }
    }
    
    public void putEncrypted(final String key, final String value) {
        if (this.editor == null) {
            this.editor = this.prefs.edit();
        }
        final String storedValue = this.cipher.encrypt(value);
        this.editor.putString(key, storedValue);
    }
    
    /**
     * Returns def when the key is absent or decryption throws CipherException, and the decrypted
     * text otherwise; puts not yet committed are not seen.
     */
    public String getDecrypted(final String key, final String def) {
        final String storedValue = this.prefs.getString(key, null);
        String value = def;
        decode: {
            if (storedValue != null) {
                try {
                    value = this.cipher.decrypt(storedValue);
                    break decode;
                }
                catch (CipherException e) {
                    value = def;
                }
                return value;
            }
        }
        return value;
    }
}
