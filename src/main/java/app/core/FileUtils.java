/*
 * Static helpers for Android file handling, plus a few flags kept in the default preferences.
 * Byte-level work goes through two loops: readFileBytes reads a whole file into memory, and
 * copyStream pumps one stream into another, which moveFile, copyFile and copyFileFromUri build on.
 * Most methods catch their own exceptions, log them with a method label and report failure as
 * null, as false, or not at all, so callers must check the return value rather than expect an
 * exception. Database cleanup goes through Context.deleteDatabase, and the training-screen and
 * signed-in flags live in the default SharedPreferences.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cysaro.dronalite.Utils.Utils;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Declared abstract and holding only static members, so it is used without an instance.
 */
public abstract class FileUtils {

    /**
     * Reads the whole file into a byte array by draining it through an 8 KB buffer into a growing
     * ByteArrayOutputStream. Returns null when the file cannot be opened or read, because
     * FileNotFoundException is an IOException and lands in the same catch; the try-with-resources
     * closes the input either way.
     */
    public static byte[] readFileBytes(File src) {
        byte[] fileBytes = null;
        try (InputStream inputStream = new FileInputStream(src)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            fileBytes = output.toByteArray();
        } catch (IOException e) {
            logError(e, "convertFileToByteArray");
        }
        return fileBytes;
    }

    /**
     * Shared logging hook that passes the class name "FileUtils" and the caller-supplied method
     * label along with the exception.
     */
    public static void logError(Exception e, String method) {
        Utils.logException(e, method, "FileUtils");
    }


    /**
     * Copies until read returns -1, writing only bytesRead bytes so a short final chunk is not
     * padded with stale buffer contents. Neither stream is flushed or closed here; the caller owns
     * both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The argument is used as a plain file path. File.length returns 0 for a missing file, so a
     * zero result does not tell an empty file from an absent one.
     */
    public static long getFileSize(String regionName) {
        File file = new File(regionName);
        return file.length();
    }

    /**
     * Get file size in MB
     */
    public static double getFileSizeMb(String regionName) {
        // Multiplying by 1.0 makes the division floating point; e.g. 1,572,864 bytes / 1,048,576
        // gives 1.5 rather than a truncated 1.
        return (getFileSize(regionName) * 1.0 / (1024 * 1024));
    }

    /**
     * Moves by copy-then-delete: a file of the same name already in the destination is removed
     * first, the destination folder tree is created if absent, the bytes are copied, and only then
     * is the source deleted. All failures are logged and swallowed, so the caller gets no signal,
     * and the result of the final delete is not checked.
     */
    public static void moveFile(String sourceFilePath, String sfileName, String destinationFilePath) {
        try {
            File destFile = new File(destinationFilePath + "/" + sfileName);
            if (destFile.exists()) {
                destFile.delete();
            }
            File destFolder = new File(destinationFilePath);
            if (!destFolder.exists()) {
                destFolder.mkdirs();
            }
            InputStream in = new FileInputStream(sourceFilePath + "/" + sfileName);
            OutputStream out = new FileOutputStream(destinationFilePath + "/" + sfileName);

            // Copy the bits from InputStream to OutputStream
            copyStream(in, out);
            // On the success path the input is closed first, then the output is flushed before
            // closing so buffered bytes reach the file.
            in.close();
            out.flush();
            out.close();
            File deleteFile = new File(sourceFilePath + "/" + sfileName);
            boolean isDeleted = deleteFile.delete();
        } catch (FileNotFoundException fileNotFoundException) {
            Utils.logException(fileNotFoundException, "moveFile", "FileUtils");
        } catch (Exception e) {
            Utils.logException(e, "moveFile", "FileUtils");
        }
    }

    /**
     * Walks the source tree depth first, rebuilding each subdirectory path under the target and
     * handing each file to moveFile, so files leave the source rather than being duplicated.
     * Returns false only if something throws here, such as listFiles returning null for a path
     * that is not a readable directory; failures inside moveFile are logged there and still yield
     * true, and the results of the recursive calls are ignored.
     */
    public static boolean copyDirectory(String strSrcPath, String strtrgetPath) {
        try {
            File folder = new File(strSrcPath);
            File[] listFiles = folder.listFiles();


            for (File file : listFiles) {
                if (file.isDirectory()) {
                    String sSrcPath = strSrcPath + "/" + file.getName();
                    String sTargetPath = strtrgetPath + "/" + file.getName();
                    copyDirectory(sSrcPath, sTargetPath);
                } else {
                    moveFile(strSrcPath, file.getName(), strtrgetPath);
                }
            }
        } catch (Exception jse) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for a missing path or a directory, and also when readFileBytes itself returns
     * null after a read error.
     */
    public static byte[] readFile(String filePath) {
        try {
            File inputFile = new File(filePath);
            if (inputFile.exists() && inputFile.isFile()) {
                return readFileBytes(inputFile);
            }
        } catch (Exception e) {
            Utils.logException(e, "fnReadFile", "FileUtils");
        }
        return null;
    }

    public static String stripFileScheme(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.substring(7);  // Removes the first 7 characters ("file://")
        }
        return path;
    }

    /**
     * Encodes the string with the platform default charset, UTF-8 on Android, and delegates; a
     * null content throws inside the try and yields false.
     */
    public static boolean writeFile(String filePath, String content, boolean overWirte) {
        try {
            return writeFileBytes(filePath, content.getBytes(), overWirte);
        } catch (Exception e) {
            Utils.logException(e, "fnWriteFile : String", "FileUtils");
        }
        return false;
    }

    /**
     * An existing target is replaced only when it is a regular file and overWirte is true; a
     * directory, or overWirte false, returns false without writing. A missing target is created,
     * which needs its parent folder to exist, otherwise createNewFile throws and the method
     * returns false. On success the whole array is written in one call.
     */
    public static boolean writeFileBytes(String filePath, byte[] byteValues, boolean overWirte) {
        try {
            File outputFile = new File(filePath);
            if (outputFile.exists()) {
                if (outputFile.isFile() && overWirte) {
                    outputFile.delete();
                    outputFile.createNewFile();
                } else {
                    return false;
                }
            } else {
                outputFile.createNewFile();
            }
            OutputStream out = new FileOutputStream(outputFile);
            out.write(byteValues);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            Utils.logException(e, "fnWriteFile : Bytes", "FileUtils");
        }
        return false;
    }


    /**
     * Returns true only after the full copy; false when the source is missing, when an existing
     * target is kept, or on any exception. The finally block closes each stream separately,
     * flushing the output first, and ignores close errors so a failure on one stream does not
     * leave the other open.
     */
    public static boolean copyFile(String inSrc, String inTarget, boolean isDeleteFile) {
        boolean isFileExist = false;
        InputStream in = null;
        OutputStream out = null;
        File srcFile;
        File targetFile;
        try {
            srcFile = new File(inSrc);
            targetFile = new File(inTarget);
            if (!srcFile.exists())
                return isFileExist;
            if (targetFile.exists()) {
                if (targetFile.isFile() && isDeleteFile) {
                    targetFile.delete();
                    targetFile.createNewFile();
                } else
                    return isFileExist;//File already exists in target folder. No need to copy again.
            } else {
                targetFile.createNewFile();
            }
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(targetFile);
            copyStream(in, out);
            isFileExist = true;
        } catch (FileNotFoundException fileNotFoundException) {
            Utils.logException(fileNotFoundException, "fnCopyFile", "FileUtils");
        } catch (Exception exception) {
            Utils.logException(exception, "fnCopyFile", "FileUtils");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException ignore) {
            }
        }
        return isFileExist;
    }

    public static boolean copyFileFromUri(Context context, Uri inSrc, String inTarget, boolean isDeleteFile) {
        boolean isFileExist = false;
        InputStream in = null;
        OutputStream out = null;
        File targetFile;
        ContentResolver contentResolver;
        try {
            contentResolver = context.getApplicationContext().getContentResolver();
            File storagePathCacheFolder = new File(context.getCacheDir(), "FilePicker");
            if (!storagePathCacheFolder.exists()) {
                storagePathCacheFolder.mkdir();
            }
            targetFile = new File(inTarget);
            if (targetFile.exists()) {
                if (targetFile.isFile() && isDeleteFile) {
                    targetFile.delete();
                    targetFile.createNewFile();
                } else
                    return isFileExist;//File already exists in target folder. No need to copy again.
            } else {
                targetFile.createNewFile();
            }
            in = contentResolver.openInputStream(inSrc);
            out = new FileOutputStream(targetFile);
            copyStream(in, out);
            isFileExist = true;
        } catch (FileNotFoundException fileNotFoundException) {
            Utils.logException(fileNotFoundException, "fnCopyFileUsingUri", "FileUtils");
        } catch (Exception exception) {
            Utils.logException(exception, "fnCopyFileUsingUri", "FileUtils");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException ignore) {
            }
        }
        return isFileExist;
    }

    /**
     * Calls Context.deleteDatabase on each direct child of the folder except names beginning with
     * "filedownloader.db", a prefix test that also spares companion files such as that name with a
     * "-journal" suffix. Nothing happens when the argument is not a directory, and subfolders are
     * not descended into.
     */
    public static void deleteDatabases(Context context, File fileToDelete) {
        if (fileToDelete.isDirectory()) {
            for (File child : fileToDelete.listFiles()) {
                if (!child.getName().startsWith("filedownloader.db")) {
                    context.deleteDatabase(child.getAbsolutePath());
                    Utils.logMessage("e", "Deleting Database:", child.getName());
                }
            }
        }
    }

    /**
     * Same walk as deleteDatabases but acts only on children whose name contains the given
     * substring, matched case-sensitively.
     */
    public static void deleteDatabasesContaining(Context context, File fileToDelete, String dbNameContains) {
        if (fileToDelete.isDirectory()) {
            for (File child : fileToDelete.listFiles()) {
                if (child.getName().contains(dbNameContains)) {
                    context.deleteDatabase(child.getAbsolutePath());
                }
            }
        }
    }

    //Preference
    public static boolean shouldShowTrainingScreen(Context context) {
        // Reads the app-wide default preferences file; when the key has never been written the
        // screen counts as due, so a fresh install returns true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("show_training_screen", true); // Default is true
    }

    public static void setShowTrainingScreen(Context context, boolean flag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_training_screen", flag);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following shouldShowTrainingScreen call already sees the new value.
        editor.apply();
    }


    public static boolean isUserSignedIn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key means signed out, so a fresh install or cleared app data returns false.
        return prefs.getBoolean("user_signed_in", false); // Default is false
    }

    public static void setUserSignedIn(Context context, boolean flag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_signed_in", flag);
        // Same asynchronous apply as setShowTrainingScreen; isUserSignedIn sees the change
        // immediately.
        editor.apply();
    }
}
