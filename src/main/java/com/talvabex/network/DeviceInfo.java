/*
 * Static helpers that report device facts as strings: the CPU name from /proc/cpuinfo, the screen
 * size in pixels, total memory, whether external storage is mounted read-only, and the screen
 * diagonal in inches. Each helper queries the system on every call and keeps no state.
 */
package com.talvabex.network;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo extends AsyncTask<Void,Void,String> {

    public static String readCpuInfo() {
        String cpuInfo = null;
        FileReader localFileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Only the first line is read; for example, "Processor\t: AArch64 Processor rev 4"
            // yields "AArch64 Processor rev 4".
            localFileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(localFileReader);
            String line = bufferedReader.readLine();
            bufferedReader.close();
            // Splits at the first colon that is followed by whitespace, into at most two parts. A
            // line without such a colon leaves cpuInfo null.
            String[] parts = line.split(":\\s+", 2);
            int len = parts.length;
            if (len >= 2) {
                cpuInfo = parts[1];
            }
        } catch (FileNotFoundException fe) {
            // A missing file or a read error is printed, and null is returned.
            fe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        return cpuInfo;
    }

    public static String getScreenSize(Activity activity) {
        DisplayMetrics localDisplayMetrics =  new DisplayMetrics();
        WindowManager winMgr;
        int width = 0;
        int height = 0;
        winMgr = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if(winMgr!=null) {
            winMgr.getDefaultDisplay().getMetrics(localDisplayMetrics);
            width = localDisplayMetrics.widthPixels;
            height = localDisplayMetrics.heightPixels;
        }
        // Width comes first, as in "1080 x 2340"; the result is "0 x 0" when no window manager is
        // available.
        return width + " x " + height;
    }

    public static String getTotalMemory(Activity activity) {
        ActivityManager mgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        if (mgr != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            mgr.getMemoryInfo(memoryInfo);
            long totalMemory = 0;
            // totalMem needs API 16, so older devices report "0". The value is in bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                totalMemory = memoryInfo.totalMem;
            }
            return String.valueOf(totalMemory);
        }
        // Null only when the activity service is unavailable.
        return null;
    }

    public static String isExternalStorageReadOnly() {
        // Any other state, including unmounted, gives "false".
        boolean readOnly =  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        return readOnly?"true":"false";
    }

    public static String getScreenDiagonal(Activity activity) {
        String screenDiagonal = "";
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        float widthDpi = dm.xdpi;
        float heightDpi = dm.ydpi;
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        double widthDpiAsNumber = widthDpi;
        // Each axis is pixels divided by dots per inch. For example, 1080 px at 400 dpi is 2.7 in
        // and 1920 px is 4.8 in, giving sqrt(7.29 + 23.04) ≈ 5.51.
        double widthAsInches = widthPixels / widthDpiAsNumber;
        double heightDpiAsNumber = heightDpi;
        double heightAsInches = heightPixels / heightDpiAsNumber;
        // The unrounded double is returned as text, so callers get many decimal places.
        screenDiagonal = String.valueOf(Math.sqrt( Math.pow(widthAsInches, 2) + Math.pow(heightAsInches, 2)));
        return screenDiagonal;
    }

    @Override
    protected String doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
