/*
 * Loads native shared libraries for the app. It prefers the copy the platform installed in the
 * package's native library directory, then a version-stamped copy extracted earlier into the app's
 * files directory. Otherwise it extracts the library for the device's primary ABI from the APK and
 * loads that. The public entry points pass fixed names to loadSipLib, which logs and absorbs load
 * failures; loadLib takes the same steps but lets its last System.loadLibrary failure reach the
 * caller. copy streams a zip entry to disk through a per-thread buffer.
 */
package vn.briveren.ott;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import vn.briveren.ott.utils.Utils;

public class NativeLibLoader {

    /**
     * Each thread gets its own 4 KB buffer, reused across copies, so extractions running on
     * different threads never share one array.
     */
    private static ThreadLocal<byte[]> buffers = new ThreadLocal<byte[]>() {
        protected byte[] initialValue() {
            return new byte[4096];
        };
    };

    private static void copy(InputStream from, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
        byte[] buffer = buffers.get();
        int len = 0;
        // The copy stops when read returns 0 or -1 at end of stream, and Thread.yield between
        // chunks lets other threads run during a long copy.
        while((len = from.read(buffer)) > 0) {
            Thread.yield();
            out.write(buffer, 0, len);
        }
        } finally {
            // Only the output stream is closed here, even when a read or write throws; the input
            // stream stays open for the caller to close.
            out.close();
        }
    }

    public static void initNativeLibs(Context context){
        // This goes through loadSipLib, so a failure to load is logged rather than thrown.
        loadSipLib(context, "imageutils");
    }
    public static void initNativeSipLibs(Context context){
        // opus is loaded first, then exactly one pjsua variant, chosen by Utils.hasLollipop().
        loadSipLib(context, "opus");

        if (Utils.hasLollipop())
            loadSipLib(context, "pjsua_5");
        else
            loadSipLib(context, "pjsua");

    }

    private static void loadLib(Context context , String libName) {
        AppLog.tagApp().detailInfo( "ABI: " + libName + " / " + android.os.Build.CPU_ABI);

        String packageName = context.getPackageName();
        String fileDir = context.getFilesDir().getAbsolutePath();
        // The version goes into the cached file name, so a copy extracted under one app version is
        // not reused by another. For libName "opus" and versionCode 609 the target is
        // <filesDir>/libopus609.so; if the lookup fails the version stays 0 and the name becomes
        // libopus0.so.
        int nVersion = 0;
        try
        {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(packageName, 0);
            nVersion = pkgInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            AppLog.tagApp().detailError( e.toString());
        }

        File target = new File(fileDir + File.separator + "lib" + libName + nVersion + ".so");
        // nativeLibraryDir exists only from API level 9, so older releases go straight to
        // System.loadLibrary in the else branch.
        if(Build.VERSION.SDK_INT >= 9) {
            String src = context.getApplicationInfo().sourceDir;
            String srcLibDir = context.getApplicationInfo().nativeLibraryDir;
            File file = new File(srcLibDir + File.separator + "lib" + libName + ".so");
            if(target.exists() || file.exists()) {
                // The platform-installed library wins and is loaded by name; the extracted copy is
                // loaded by absolute path only when the installed one is missing.
                if(file.exists()) {
                    AppLog.tagApp().detailInfo("Library installed");
                    System.loadLibrary(libName);
                }
                else {
                    AppLog.tagApp().detailInfo("Local library installed");
                    System.load(target.getAbsolutePath());
                }
            }
            else {
                AppLog.tagApp().w("Library NOT installed");
                boolean loaded = false;
                // Every branch that goes on to extraction overwrites this initial value, and an
                // ABI matching none of them returns without loading anything. Build.CPU_ABI names
                // only the device's primary ABI.
                String libArch = "arm64-v8a";
                if(android.os.Build.CPU_ABI.equalsIgnoreCase("arm64-v8a"))
                    libArch = "arm64-v8a";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a"))
                    libArch = "armeabi-v7a";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("armeabi"))
                    libArch = "armeabi";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("x86_64"))
                    libArch = "x86_64";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("x86"))
                    libArch = "x86";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("mips64"))
                    libArch = "mips64";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("mips"))
                    libArch = "mips";
                else {
                    AppLog.tagApp().w("Unknown arch: " + android.os.Build.CPU_ABI);
                    return;
                }

                AppLog.tagApp().w("Selected recover arch: " + libArch);
                InputStream is = null;
                ZipFile apk = null;
                try {
                    apk = new ZipFile(src);
                    // The entry path is lib/<arch>/lib<name>.so inside the APK at sourceDir, for
                    // example lib/arm64-v8a/libimageutils.so; File.separator is '/' on Android,
                    // which matches zip entry names.
                    ZipEntry ze = apk.getEntry("lib" + File.separator + libArch + File.separator + "lib" + libName + ".so");
                    AppLog.tagApp().detailError("URL: "+ze);
                    if(ze != null) {
                        is = apk.getInputStream(ze);
                        copy(is, target);
                        System.load(target.getAbsolutePath());
                        loaded = true;
                    }

                    // A missing entry becomes an exception, so it takes the same fallback path as
                    // a failed copy.
                    if(!loaded) throw new Exception("Unable to find file in apk:" + "lib/" + libArch + "/lib" + libName + ".so");
                }
                catch(Exception e) {
                    AppLog.tagApp().w("copy error: " + e);
                    // This is the last attempt, and unlike in loadSipLib the call is not wrapped,
                    // so an UnsatisfiedLinkError reaches the caller.
                    System.loadLibrary(libName);
                }
                finally {
                    // The two resources are closed in separate try blocks, so a failure closing
                    // the stream still lets the zip file close.
                    try {
                        if(is != null) is.close();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if(apk != null) apk.close();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            System.loadLibrary(libName);
        }
    }

    private static void loadSipLib(Context context , String libName) {
        AppLog.tagApp().detailDebug( "ABI: " + libName + " " + android.os.Build.CPU_ABI);

        String packageName = context.getPackageName();
        String fileDir = context.getFilesDir().getAbsolutePath();
        // Versions are stamped as in loadLib; the extra catch below also stops any other lookup
        // failure from aborting the load.
        int nVersion = 0;
        try
        {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(packageName, 0);
            nVersion = pkgInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            AppLog.tagApp().detailError( e.toString());
        }catch (Exception e)
        {
            AppLog.tagApp().detailError( e.toString());
        }

        File target = new File(fileDir + File.separator + "lib" + libName + nVersion + ".so");
        if(Build.VERSION.SDK_INT >= 9) {
            String src = context.getApplicationInfo().sourceDir;
            String srcLibDir = context.getApplicationInfo().nativeLibraryDir;
            File file = new File(srcLibDir + File.separator + "lib" + libName + ".so");
            if(target.exists() || file.exists()) {
                if(file.exists()) {
                    AppLog.tagApp().detailInfo(target.getAbsolutePath() + " Library installed " + file.getAbsolutePath());
                    // Errors such as UnsatisfiedLinkError are caught along with exceptions, so a
                    // failed load is only logged and the app keeps running without the library.
                    try{
						AppLog.tagApp().detailInfo("Library installed");
						System.loadLibrary(libName);
                    } catch (Error error)
                    {
                        AppLog.tagApp().detailError( error.getMessage() + "");
                    }
                    catch (Exception e)
                    {
                        AppLog.tagApp().detailError( e.getMessage() + "");
                    }
                }
                else {
                    AppLog.tagApp().detailError();
                    AppLog.tagApp().detailInfo("Local library installed");
                    try
                    {
                        System.load(target.getAbsolutePath());
                    }catch (Error error)
                    {
                        AppLog.tagApp().detailError( error.getMessage() + "");
                        // An unloadable cached copy is removed so the next start extracts it again.
                        target.delete();
                    }
                    catch (Exception e)
                    {
                        AppLog.tagApp().detailError( e.getMessage() + "");
                    }

                }
            }
            else {
                AppLog.tagApp().detailWarning("Library NOT installed");
                boolean loaded = false;
                // The ABI mapping matches loadLib's but tests in a different order and starts from
                // armeabi-v7a; any given ABI string still maps to the same folder.
                String libArch = "armeabi-v7a";
                if(android.os.Build.CPU_ABI.equalsIgnoreCase("armeabi-v7a"))
                    libArch = "armeabi-v7a";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("armeabi"))
                    libArch = "armeabi";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("x86"))
                    libArch = "x86";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("mips"))
                    libArch = "mips";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("x86_64"))
                    libArch = "x86_64";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("mips64"))
                    libArch = "mips64";
                else if(android.os.Build.CPU_ABI.equalsIgnoreCase("arm64-v8a"))
                    libArch = "arm64-v8a";
                else {
                    AppLog.tagApp().detailError("Unknown arch: " + android.os.Build.CPU_ABI);
                    return;
                }

                AppLog.tagApp().detailWarning("Selected recover arch: " + libArch);
                InputStream is = null;
                ZipFile apk = null;
                try {
                    apk = new ZipFile(src);
                    ZipEntry ze = apk.getEntry("lib" + File.separator + libArch + File.separator + "lib" + libName + ".so");
                    if(ze != null) {
                        is = apk.getInputStream(ze);
                        copy(is, target);
                        // After a successful copy the versioned file exists, so on later starts,
                        // if no installed library is found, the cached-copy branch loads it
                        // without extracting again.
                        System.load(target.getAbsolutePath());
                        loaded = true;
                    }
                    if(!loaded) throw new Exception("Unable to find file in apk:" + "lib/" + libArch + "/lib" + libName + ".so");
                }
                catch(Exception e) {
                    AppLog.tagApp().detailError("copy error: " + e);
                    // fall back to the system loader
                    AppLog.tagApp().detailInfo("loadLibrary start");
                    // Any failure here is only logged and the method returns normally either way,
                    // so a caller cannot tell from the return whether the library loaded.
                    try
                    {
                        System.loadLibrary(libName);
                    }catch (Error error)
                    {
                        AppLog.tagApp().detailError( error.getMessage() + "");
                    }
                    catch (Exception loadException)
                    {
                        AppLog.tagApp().detailError( loadException.getMessage() + "");
                    }
                    AppLog.tagApp().detailInfo("loadLibrary end");
                }
                finally {
                    try {
                        if(is != null) is.close();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if(apk != null) apk.close();
                    }
                    catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            // On releases before API level 9 only the system loader is tried, and failures are
            // logged as in the other branches.
            AppLog.tagApp().detailInfo("loadLibrary start");
            try
            {
                System.loadLibrary(libName);
            }catch (Error error)
            {
                AppLog.tagApp().detailError( error.getMessage() + "");
            }
            catch (Exception e)
            {
                AppLog.tagApp().detailError( e.getMessage() + "");
            }
            AppLog.tagApp().detailInfo("loadLibrary end");
        }
    }
}
