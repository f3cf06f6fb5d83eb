/*
 * Shows a prompt that offers the full game by text message. It reads a cached three-part record
 * (number, message text and a third value) from a private file and fills a dialog or message
 * template with it. If the cache can't be read, it asks the user whether to fetch the record from
 * a server, and keeps the answer in the file. `init` sets the texts and the server address.
 * `proceed` tries the cache and moves to state 10 on failure. `keyPressed` in state 10 moves to
 * state 11, and the next `update` then runs `requestParameters`. `smsText` and `phoneNumber` are
 * shared with the superclass.
 */
package com.jalrorel.game.wgames4in1.lite;

import android.app.Activity;
import android.content.Context;

import com.jalrorel.sdk.android.Localizer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

class AdDialogTask extends DismissClickListener {
    private String questionText;
    private String noParametersText;
    private String serverUrl;
    /**
     * Has length 3 after a good cache read, and is set to an empty array after an empty server
     * reply.
     */
    private String[] savedParts;
    private String welcomeText;
    private String buttonText;

    /**
     * Set when no reply was obtained. State 3 then shows `offlineText` instead of
     * `noParametersText`.
     */
    private boolean offline;

    // Reads the cached server response and splits it into its '|'-separated parts.
    private void loadSaved() throws IOException {
        // If the app context is not an Activity, the cast throws, and callers catch the exception.
        Activity activity = (Activity) Platform.appContext;
        ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream();
        // This throws when nothing has been cached yet. In `proceed` that leads to the question
        // dialog.
        FileInputStream is = activity.openFileInput("pCKMXb");
        byte[] buff = new byte[1024];
        int read;
        while ((read = is.read(buff)) > 0) {
            contentBuffer.write(buff, 0, read);
        }
        is.close();
        savedParts = Platform.split(contentBuffer.toString("UTF-8"), '|');
        // Other part counts leave `smsText` and `phoneNumber` as they were. For example, "A|B|C"
        // gives `phoneNumber` A, `smsText` B, and C goes into the third placeholder.
        if (savedParts.length == 3) {
            smsText = savedParts[1];
            phoneNumber = savedParts[0];
            // Both modes replace the same three placeholders. Only the template differs, chosen by
            // the second argument.
            if (isDialogMode()) {
                dialogText = Platform.getMessageTemplate(false, false);
                dialogText = Platform.replace(dialogText, Platform.decodeString("ysDlsfSs+Kf0uerP"),
                        savedParts[1]);
                dialogText = Platform.replace(dialogText, Platform.decodeString("ysThsfm2+L3irPm09rPhxA"),
                        savedParts[0]);
                dialogText = Platform.replace(dialogText, Platform.decodeString("ysHktOav7Kn2pei7ng"),
                        savedParts[2]);
            } else {
                messageText = Platform.getMessageTemplate(false, true);
                messageText = Platform.replace(messageText, Platform.decodeString("ysDlsfSs+Kf0uerP"),
                        savedParts[1]);
                messageText = Platform.replace(messageText, Platform.decodeString("ysThsfm2+L3irPm09rPhxA"),
                        savedParts[0]);
                messageText = Platform.replace(messageText, Platform.decodeString("ysHktOav7Kn2pei7ng"),
                        savedParts[2]);
            }
        }
    }

    /**
     * Returns null if opening or writing fails, "" if reading the reply fails, and otherwise the
     * reply. `writeUTF` and `readUTF` both use a two-byte length prefix, so the server must use
     * that format too.
     */
    private String postRequest(String url, String data) {
        Object connection = openConnection(url);
        String response = null;
        try {
            URLConnection c = (URLConnection) connection;
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type",
                    "application/octet-stream");
            DataOutputStream out = new DataOutputStream(c.getOutputStream());
            out.writeUTF(data);
            out.close();
        } catch (Exception ex) {
            // A null result makes `requestParameters` mark the session offline.
            return response;
        }
        InputStream in = openInputStream(connection);
        response = "";
        try {
            response = (new DataInputStream(in)).readUTF();
        } catch (Exception ex) {}
        try {
            in.close();
        } catch (Exception ex) {}
        closeConnection(connection);
        return response;
    }

    /**
     * Runs from `update` in state 11. It posts the current message text, caches any non-empty
     * reply, reloads the cache and continues.
     */
    private void requestParameters() {
        String country = Platform.getCountry();
        String response = null;
        if (null != country) {
            // With no country, nothing is sent and the null response counts as offline.
            String params = "?m=" + country + "&game=" + "227";
            // Concatenation turns a null `smsText` into the string "null" instead of throwing.
            String data = smsText + "";
            response = postRequest(serverUrl + params, data);
        }
        if (null == response) {
            offline = true;
        } else {
            if (response.length() == 0) {
                // Clears the in-memory values only. The cache file is left as it was.
                savedParts = new String[0];
                smsText = null;
                phoneNumber = null;
            } else {
                try {
                    // A non-empty reply overwrites the cache file, and write errors are ignored.
                    byte[] dataToWrite = response.getBytes("UTF-8");
                    Activity activity = (Activity) Platform.appContext;
                    FileOutputStream os = activity.openFileOutput("pCKMXb",
                            Context.MODE_PRIVATE);
                    os.write(dataToWrite);
                    os.close();
                } catch (Exception ex) {}
            }
        }
        try {
            // Reloads from the file so the reply is parsed the same way as a startup read.
            loadSaved();
        } catch (Exception ex) {}
        // Calls the superclass directly, so this class's `proceed` does not retry the cache or ask
        // again.
        super.proceed();
    }

    @Override
    void init() {
        try {
            // Exceptions from the superclass are swallowed so these texts are still set.
            super.init();
        } catch (Exception ex) {}
        welcomeText = Platform.decodeString("ys6d9p/v");
        buttonText = Platform.decodeString("ysyZ6Y3smP0");
        noParametersText = Platform.decodeString("yozfksHhkeSW9Z38j+rKo9DwnvGFpcSy07rWt9W53PyV+9uizbjK6onmk/2J+4KsjNqzwKnd/Yrrm7XduMqlxrTVs8fpiuWI");
        questionText = Platform.decodeString("yve+yuqD8NCix6TLpsuuwKTBpYXxnr7Lu9++yq+P/4r4m/OS4YSk1LXHpsuu2r/Nvp7ogeDAqcez1qTKr9v1");
        serverUrl = Platform.decodeString("yvyU4JTk3vHevdK8yK3Dt5nxlOaJ6pj5n+vFpsmki+iM/9CjxrTCrsu/kOCB+JXwnuqZtt+x17g");
        // the payments server address is a setting (res.dat), pointed at this machine
        serverUrl = Localizer.getOrDefault("SMS_SRV", serverUrl);
    }

    @Override
    void proceed() {
        try {
            // When setting 5 equals 1, the cache is not read.
            if (Platform.readSetting(5) != 1L) {
                loadSaved();
            }
            super.proceed();
        } catch (Exception ex) {
            // State 10 is the question dialog with both soft keys enabled. `welcomeText` is passed
            // only when values are already known.
            state = 10;
            Platform.setSoftKeyEnabled(-1, true);
            Platform.setSoftKeyEnabled(-2, true);
            String text = null;
            if ((smsText != null) && (phoneNumber != null)) {
                text = welcomeText;
            }
            Platform.showDialog(questionText, text, buttonText);
        }
    }

    @Override
    boolean update() {
        if (state == 11) {
            requestParameters();
        }
        return super.update();
    }


    @Override
    void keyPressed(int keyCode) {
        switch (state) {
            // In state 3 the user sees one of three outcomes: a message saying values are missing,
            // the dialog with the filled template, or the plain filled message.
            case 3: {
                state = 1;
                Platform.setSoftKeyEnabled(-2, true);
                Platform.setSoftKeyEnabled(-1, false);
                if ((smsText == null) || (phoneNumber == null)) {
                    state = 1;
                    if (offline) {
                        Platform.showMessage(offlineText);
                    } else {
                        Platform.showMessage(noParametersText);
                    }
                } else if (isDialogMode()) {
                    Platform.setSoftKeyEnabled(-1, true);
                    Platform.showDialog(dialogText, null, dialogButtonText);
                } else {
                    Platform.showMessage(messageText);
                }
                break;
            }
            case 4: {
                // Moves on to state 6 and shows the closing text.
                state = 6;
                Platform.setSoftKeyEnabled(-1, true);
                Platform.setSoftKeyEnabled(-2, true);
                Platform.showMessage(finalText);
                break;
            }
            case 10: {
                // Key -1 disables both soft keys and shows the loading text. The fetch itself runs
                // on the next `update`.
                if (keyCode == -1) {
                    Platform.setSoftKeyEnabled(-1, false);
                    Platform.setSoftKeyEnabled(-2, false);
                    Platform.showMessage(loadingText);
                    state = 11;
                }
                // Key -2 without values goes to state 5. With values it continues through the
                // superclass.
                if (keyCode == -2) {
                    if ((smsText == null) || (phoneNumber == null)) {
                        state = 5;
                    } else {
                        super.proceed();
                    }
                }
                break;
            }
            default: {
                // Any other state is handled by the superclass.
                super.keyPressed(keyCode);
            }
        }
    }

    
}
