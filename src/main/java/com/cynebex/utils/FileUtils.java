/*
 * Gathers static helpers for files and the device. They read key=value property files, query and
 * set system properties, copy bundled assets once per app version code, copy files, and delete or
 * media-scan directory trees. Others load a logo from system resources and detect architecture and
 * symlinks. Asset extraction is gated by integers in a multi-process SharedPreferences file:
 * copyAssets compares the value stored under a caller-chosen key with
 * BuildConfigHelper.VERSION_CODE and copies only on mismatch. copyTones adds its own key on top of
 * one copyAssets call per tone folder, each followed by a media scan. The text-file readers catch
 * their own exceptions and return an empty string, an empty collection or null instead of
 * throwing.
 */
package com.cynebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cynebex.utils.helpers.BuildConfigHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FileUtils {

    private final static String TAG = "FileUtils";
    /**
     * Name of the SharedPreferences file that holds every version key used by the asset copy
     * methods here.
     */
    private final static String FILE_UTILS_PREFS = "file_utils_prefs";
    /**
     * Version key shared by copyAssets(Context) and copyArchAssets, and the prefix of the
     * per-folder keys built in copyTones, for example assets_version_alarms.
     */
    private final static String KEY_ASSETS_VERSION = "assets_version";
    private static final String KEY_TONES_VERSION = "tones_version";


    /**
     * Parallel to TONE_DIR_TYPES: the asset folder at index i is copied into the public directory
     * at the same index, so both arrays must keep the same order and length.
     */
    private static final String TONE_DIRS[] =
            {"alarms", "notifications", "ringtones"};
    private static final String TONE_DIR_TYPES[] =
            {Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_RINGTONES};

    /**
     * MODE_MULTI_PROCESS asks Android to re-read the file when another process of the app has
     * changed it, so version keys written elsewhere are seen here.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_UTILS_PREFS,Context.MODE_MULTI_PROCESS);
    }

    /**
     * Both factors are cast to long before multiplying so large volumes do not overflow int; for
     * example 1,000,000 free blocks of 4096 bytes gives 4,096,000,000, above Integer.MAX_VALUE.
     */
    public static long getAvailableSpaceInBytes(String path) {
        StatFs stat = new StatFs(path);
        return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }

    /**
     * The comparison is strict, so having exactly requiredSpaceInBytes free counts as not enough;
     * fileName is any path on the volume to measure.
     */
    public static boolean isSpaceAvailable(long requiredSpaceInBytes, String fileName) {
        return getAvailableSpaceInBytes(fileName) > requiredSpaceInBytes;
    }

    /**
     * Writes two lines, boot-recovery and an --update_package argument naming file, into
     * recovery/command under the download cache directory, replacing its content; errors are only
     * logged, so the caller cannot tell whether the write happened.
     */
    public static void writeCommand(String file) {
        try {
            String command = "boot-recovery\n--update_package=" + file;
            String filename = Environment.getDownloadCacheDirectory().getAbsolutePath() + "/recovery/command";
            FileWriter fileWriter = new FileWriter(filename);
            fileWriter.write(command);
            fileWriter.close();
        }
        catch(IOException e) {
            Log.debug("File write failed: " + e.toString());
        }
    }

    /**
     * Asks the running system through the getprop shell command, whereas getPropValue reads
     * /system/build.prop from disk.
     */
    public static String getProp(final String prop) {
        return ShellInterface.getProcessOutput("getprop " + prop, false);
    }

    public static String getPropValue(final String prop) {
        return getFileProp("/system/build.prop", prop);
    }

    /**
     * Falls back both when prop is absent and when it is present with an empty value, since both
     * yield an empty string.
     */
    public static String getFileProp(String fileName, String prop, String fallback) {
        String result = getFileProp(fileName, prop);
        return !result.equals("") ? result : fallback;
    }

    /**
     * Scans every line and keeps the last one whose key matches prop ignoring case, so a later
     * duplicate overrides an earlier one; a missing or unreadable file yields an empty string.
     */
    public static String getFileProp(String fileName, String prop) {
        String result = "";
        try {
            FileInputStream fstream = new FileInputStream(fileName);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                // Splitting on every '=' keeps only the text between the first and second one as
                // the value: a=b=c gives b, and a line holding just a or a= gives an empty value.
                String[] line = strLine.split("=");
                if (line[0].equalsIgnoreCase(prop)) {
                    result = line.length > 1 ? line[1] : "";
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setProp(final String prop, final String propValue, final boolean root) {
        ShellInterface.runCommand("setprop " + prop + ' ' + propValue, root);
    }

    /**
     * Uses the same split rule as getFileProp, but keys are case sensitive, lines with an empty
     * key or value are dropped, and a repeated key keeps its last value; a missing file gives an
     * empty map.
     */
    public static HashMap<String, String> getFilePropHashMap(final String fileName) {

        HashMap<String, String> hashmap = new HashMap<String, String>();
        final File f = new File(fileName);
        if (f.exists())
            try {
                FileInputStream fstream = new FileInputStream(fileName);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    String[] line = strLine.split("=");
                    if (line.length > 1 && line[0] != null && line[1] != null && !TextUtils.isEmpty(line[0]) && !TextUtils.isEmpty(line[1])) {
                        hashmap.put(line[0], line[1]);
                    }
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return hashmap;

    }

    /**
     * Returns every raw line in file order, blank lines included; a missing file gives an empty
     * list.
     */
    public static ArrayList<String> getFilePropList(final String fileName) {

        ArrayList<String> lineArray = new ArrayList<String>();
        final File f = new File(fileName);
        if (f.exists())
            try {
                FileInputStream fstream = new FileInputStream(fileName);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    lineArray.add(strLine);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        return lineArray;

    }

    /**
     * Copies the root of the APK assets into the app files directory.
     */
    public static void copyAssets(final Context context) {
        copyAssets(context,null,KEY_ASSETS_VERSION,context.getFilesDir() + "");
    }

    /**
     * Copies the asset folder named by getArch, for example armeabi; because it uses the same
     * version key as copyAssets(Context), after either runs for a version code the other finds the
     * key current and copies nothing.
     */
    public static void copyArchAssets(final Context context) {
        copyAssets(context,getArch(),KEY_ASSETS_VERSION,context.getFilesDir() + "");
    }

    /**
     * Runs only when tones_version differs from the app version code; each tone folder is then
     * still gated by its own per-folder key inside copyAssets.
     */
    public static void copyTones(final Context context) {

        final SharedPreferences prefs = getPrefs(context);
        final int assetsVersion = prefs.getInt(KEY_TONES_VERSION, 0);
        final int appVersion = BuildConfigHelper.VERSION_CODE;

        if(assetsVersion == appVersion){
            Log.debug("Tones up to date and extracted");
        }else{
            Log.debug("Extracting tones version " + appVersion);

            // write new version
            final SharedPreferences.Editor editor = prefs.edit();
            // Recorded before the copy loop, and a failed commit is only logged, so the loop still
            // runs.
            editor.putInt(KEY_TONES_VERSION, appVersion);
            if(!editor.commit()){
                Log.debug("Unable to write tones version preference");
            }

            for(int i = 0; i < TONE_DIRS.length; i++) {

                final String dir = TONE_DIRS[i];
                final String location = Environment.getExternalStoragePublicDirectory(TONE_DIR_TYPES[i]).getAbsolutePath();
                final File locationFile = new File(location);

                // Creates the public directory if missing and makes it readable by all users,
                // since ownerOnly false widens read access beyond the owner.
                locationFile.mkdirs();
                locationFile.setReadable(true, false);
                copyAssets(context, dir, KEY_ASSETS_VERSION + "_" + dir, location);
                // Scans the folder after its copy so the media store learns about the new tone
                // files.
                recursiveMediaScan(context, locationFile);
            }
        }
    }

    /**
     * Visits every regular file under the tree and hands each to MediaScannerConnection; scans run
     * asynchronously and the empty listener ignores their results.
     */
    public static void recursiveMediaScan(Context context, File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                recursiveMediaScan(context, child);
            }
        } else {
            MediaScannerConnection.scanFile(context, new String[]{fileOrDirectory.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                        }
                    });
        }
    }

    /**
     * Lists subfolder in the APK assets, or the root when it is null, copies each entry into
     * destPath under the same name, and records the app version under versionKey so a later call
     * with the same key and version does nothing.
     */
    public static void copyAssets(final Context context, final String subfolder,
                                   final String versionKey, final String destPath) {

        final SharedPreferences prefs = getPrefs(context);
        final int assetsVersion = prefs.getInt(versionKey, 0);
        final int appVersion = BuildConfigHelper.VERSION_CODE;

        if(assetsVersion == appVersion){
            Log.debug("Assets up to date");
        }else{
            Log.debug("Extracting assets version " + appVersion);

            // write new version
            final SharedPreferences.Editor editor = prefs.edit();
            // The version is committed before copying, so a file that fails to copy is not tried
            // again until the version code changes.
            editor.putInt(versionKey, appVersion);
            if(!editor.commit()){
                Log.debug("Unable to write assets version preference");
            }

            // Copy asset files
            AssetManager assetManager = context.getAssets();
            // Starts as an empty array so a listing failure leaves the loop with nothing to copy.
            String[] files = new String[0];
            try {
                files = assetManager.list(subfolder == null ? "" : subfolder);
            } catch (IOException e) {
                Log.debug("Failed to get asset file list." + e.toString());
            }

            for (String filename : files){
                // Entries whose names contain secondary_dex or dexes.txt are never extracted.
                if (!filename.contains("secondary_dex") && !filename.contains("dexes.txt")) {

                    InputStream in = null;
                    OutputStream out = null;

                    try {
                        in = assetManager.open(subfolder == null ? filename : subfolder + "/" + filename);
                        // Only the bare entry name is used for the target, so files from a
                        // subfolder land directly in destPath.
                        File outFile = new File(destPath, filename);
                        out = new FileOutputStream(outFile);
                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();
                        // Readable by everyone, executable only by the owner, since the second
                        // argument of setExecutable is ownerOnly.
                        outFile.setReadable(true, false);
                        outFile.setExecutable(true, true);
                    } catch (IOException e) {
                        Log.debug("Failed to copy asset file: " + filename + e.toString());
                        try {
                            if (in != null) in.close();
                            if (out != null) out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is flushed or closed, which
     * is left to the caller.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * If dst cannot be opened, the source stream is closed before the exception is rethrown, so
     * that path leaves no open handle.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(dst);
        } catch (IOException e) {
            inStream.close();
            throw e;
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            // Transfers from offset 0 for the full size reported by the source channel.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            // Closing in finally releases both channels even when the transfer throws.
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
        inStream.close();
        outStream.close();
    }

    /**
     * Does nothing when the logo file is missing, so the view keeps its current image.
     */
    public static void setLogoImage(ImageView imgView) {
        File imgFile = new File("/system/resources/logo.png");
        if(imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgView.setImageBitmap(myBitmap);
        }
    }

    /**
     * Prefers logo_dark.png or logo_light.png according to isDark and falls back to logo.png; if
     * none exists the view is left untouched.
     */
    public static void setLogoImage(ImageView imgView, boolean isDark) {
        File imgFile = new File("/system/resources/logo.png");
        if(isDark) {
            File dark = new File("/system/resources/logo_dark.png");
            if (dark.exists())
                imgFile = dark;
        }
        else {
            File light = new File("/system/resources/logo_light.png");
            if (light.exists())
                imgFile = light;
        }

        if(imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgView.setImageBitmap(myBitmap);
        }
    }

    /**
     * Inserts the logo at index 0 of the list's parent, so list must already sit inside a
     * ViewGroup.
     */
    public static void addLogoHeader(Context context, ListView list) {
        ImageView iv = new ImageView(context);
        setLogoImage(iv);
        ((ViewGroup)list.getParent()).addView(iv, 0); // Top Header
    }

    /**
     * Prefers ro.updater.codename from build.prop and falls back to Build.DEVICE when that key is
     * missing or empty.
     */
    public static String getDeviceName() {
        String code = getPropValue("ro.updater.codename");
        if(code.equals("")) code = Build.DEVICE;
        return code;
    }

    public static boolean isUserBuild() {
        return Build.TYPE.equals("user");
    }

    /**
     * Deletes children before their directory, because File.delete does not remove a non-empty
     * directory; individual delete failures are not reported.
     */
    public static void recursiveDelete(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                recursiveDelete(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Returns the first line without its terminator, or null when the file is empty or cannot be
     * read; 512 is the reader's buffer size.
     */
    public static String fileReadOneLine(String fname) {
        BufferedReader br;
        String line = null;

        try {
            br = new BufferedReader(new FileReader(fname), 512);
            try {
                line = br.readLine();
            } finally {
                br.close();
            }
        } catch (Exception e) {
            Log.debug(e.toString());
        }

        return line;
    }

    /**
     * Replaces the file content with value exactly, adding no newline, and returns false only when
     * opening, writing or closing throws IOException.
     */
    public static boolean fileWriteOneLine(String fname, String value) {
        try {
            FileWriter fw = new FileWriter(fname);
            try {
                fw.write(value);
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            Log.debug(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Uses the default locale and time zone; the space and colons in the result are why
     * getCurrentTimeAsFileName sanitises it.
     */
    public static String getCurrentTime() {
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String getCurrentTimeAsFileName() {
        return StringUtils.sanitiseFilename(getCurrentTime());
    }

    /**
     * Normalises os.arch to an asset folder name, checking x86 variants first, then mips, then
     * arm: armv7l becomes armeabi, while a value matching none, such as aarch64, is returned
     * unchanged.
     */
    public static String getArch() {
        String arch = System.getProperty("os.arch");
        if(arch.contains("x86") || arch.contains("i686") || arch.contains("i386")){
            arch = "x86";
        }else if(arch.contains("mips")){
            arch = "mips";
        }else if(arch.contains("arm")) {
            arch = "armeabi";
        }
        return arch;
    }

    public static boolean isArmeabi() {
        return getArch().equals("armeabi");
    }

    // Checks if a file is a symlink, taking the file path as the argument
    public static boolean isSymlink(String fileName)
    {
        // An IOException from canonical path resolution is printed and reported as false.
        boolean symlink = false;
        try {
            symlink = isSymlink(new File(fileName));
        } catch(IOException iox) {
            iox.printStackTrace();
        }
        return symlink;
    }

    // Checks if a file is a symlink, taking a file as the argument
    public static boolean isSymlink(File file) throws IOException
    {
        // Only the parent is resolved canonically, so any difference between the canonical and
        // absolute forms comes from the last name; with /d/link pointing to /d/target, canonical
        // /d/target differs from absolute /d/link and the result is true.
        File fileInCanonicalDir;
        if (file.getParent() == null) {
            fileInCanonicalDir = file;
        } else {
            fileInCanonicalDir = new File(file.getParentFile().getCanonicalFile(), file.getName());
        }

        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }

}
