package com.jalrorel.game.wgames4in1.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalrorel.sdk.android.Base64Codec;
import com.jalrorel.sdk.android.Localizer;
import com.jalrorel.sdk.android.SdkUtils;

import java.util.Locale;

/**
 * Helpers of the lite package's SMS purchase wizard: texts and settings from the
 * runtime's strings (res.dat), dialogs on the Activity.
 */
final class Platform {
    static Object appContext;
    static DialogInterface.OnClickListener listener;
    // soft keys -1 and -2
    private static final boolean[] softKeys = new boolean[2];
    private static AlertDialog dialog;

    private Platform() {
    }

    static String[] split(String s, char separator) {
        return SdkUtils.splitOnChar(s, separator);
    }

    // Purchase text with the %TEXT_SMS%, %PHONE_NUMBER% and %PRICE_SMS% placeholders.
    static String getMessageTemplate(boolean shortForm, boolean plainMessage) {
        return Localizer.get("SMS_TPL" + (shortForm ? 1 : 0) + (plainMessage ? 1 : 0));
    }

    static String replace(String s, String from, String to) {
        return s.replace(from, to);
    }

    // Base64 without padding; each byte is xor-ed with the previous one (the first with 0xCA); a writeUTF record.
    static String decodeString(String s) {
        while (s.length() % 4 != 0) {
            s += '=';
        }
        byte[] b = Base64Codec.decodeString(s);
        for (int i = b.length - 1; i > 0; i--) {
            b[i] ^= b[i - 1];
        }
        b[0] ^= 0xCA;
        return SdkUtils.readUtfString(b, true);
    }

    static String getCountry() {
        String country = Locale.getDefault().getCountry();
        return country.length() > 0 ? country : null;
    }

    static long readSetting(int id) {
        return Localizer.getInt("SMS_SET" + id, 0);
    }

    static void setSoftKeyEnabled(int key, boolean enabled) {
        softKeys[-key - 1] = enabled;
    }

    // Shows text with a button for each enabled soft key; null labels fall back to OK / BACK.
    static void showDialog(final String text, final String negative, final String positive) {
        final boolean ok = softKeys[0];
        final boolean back = softKeys[1];
        final Activity activity = (Activity) appContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // a dialog of an Activity that is gone has no window left to close
                if (dialog != null && dialog.getOwnerActivity() == activity) {
                    dialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(text).setCancelable(false);
                if (ok) {
                    builder.setPositiveButton(positive != null ? positive : Localizer.get("OK"), listener);
                }
                if (back) {
                    builder.setNegativeButton(negative != null ? negative : Localizer.get("BACK"), listener);
                }
                dialog = builder.show();
            }
        });
    }

    static void showMessage(String text) {
        showDialog(text, null, null);
    }
}
