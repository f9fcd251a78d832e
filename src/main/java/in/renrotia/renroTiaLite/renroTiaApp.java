/*
 * Application subclass that installs multidex early and keeps the application context and instance
 * in static fields, set in onCreate, for static callers such as Node's preference lookup. It also
 * offers static helpers to find the first non-loopback IP address, to recursively delete files in
 * the app's data directory, and to kill sibling processes of the app.
 */
package in.renrotia.renroTiaLite;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class renroTiaApp extends MultiDexApplication{
    /**
     * Null until onCreate runs; getContext returns it.
     */
    private static Context mContext;
    private static renroTiaApp instance;
    private static final String TAG = "renroTiaApp";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        mContext = getApplicationContext();
        instance = this;
    }

    public static Context getContext(){
        return mContext;
    }

    public static renroTiaApp getInstance() {
        return instance;
    }

    /**
     * Returns the host address of the first non-loopback address found, in interface enumeration
     * order, which may be IPv4 or IPv6. Returns an empty string when there is none or when
     * enumeration throws SocketException.
     */
    public static String getLocalIpAddress()
    {
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (inetAddress.isLoopbackAddress())
                        continue;

                    String host_ip_address = inetAddress.getHostAddress();
                    LogUtil.debug(TAG, "***** IP="+ host_ip_address);
                    return host_ip_address;
                }
            }
        } catch (SocketException ex) {
            LogUtil.debug(TAG, ex.toString());
        }

        return "";

    }

    /**
     * Treats the parent of the cache directory as the data root and deletes everything under it
     * except the entry named lib; deleteFile's result is ignored.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Deletes files depth-first and returns whether every file delete succeeded. Directories are
     * emptied but not removed themselves, and a null argument returns true.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes first, so one failure does not short-circuit the
                    // deletion of the remaining children.
                    deletedAll = deleteFile(new File(file, children[i])) &&
                            deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    /**
     * Kills each running process whose name starts with the application's process name, except the
     * process hosting the given activity. With process name "pkg", for example, "pkg:remote" is
     * killed and the activity's own "pkg" is kept.
     */
    public static void killProcessesAround(Activity activity)
            throws PackageManager.NameNotFoundException {
        ActivityManager activityManager = (ActivityManager)
                activity.getSystemService(ACTIVITY_SERVICE);

        // Get current process name and the running one:
        String myprocess = activity.getApplicationInfo().processName;
        String mainActivity = activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0)
                .processName;

        // Get the list of running processes:
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            // Kill those which are prefixed with the same string:
            if (processInfo.processName.startsWith(myprocess) &&
                    !processInfo.processName.equals(mainActivity)) {
                android.os.Process.killProcess(processInfo.pid);
            }
        }
    }
}
