package com.jalrorel.sdk.android;

import java.io.IOException;
import java.io.InputStream;

// Displayable drawn by Android itself; also opens the resources of the APK
public abstract class AndroidCanvas extends Component {

    static InputStream openResource(String path, boolean classpath) throws IOException {
        InputStream in = classpath ? AndroidCanvas.class.getResourceAsStream("/" + path) : null;
        return in != null ? in : AppCtrl.context.getAssets().open(path);
    }

    static Object getDeviceName() {
        return TextFont.baseAdSecondary;
    }

    static Object getDeviceKey() {
        return android.os.Build.DEVICE;
    }
}
