/*
 * Runnable that turns a downloaded encrypted file into a readable PDF, records status 2 under
 * statusKey in the shared status preferences, then calls onDecryptDone on the activity's UI
 * thread. Decryption runs only when skipDecrypt is false and the URL contains the fixed marker
 * string; otherwise nothing is written, but the status and the callback still happen. Errors are
 * logged and swallowed at each step, so a failed decryption still records 2 and notifies the
 * activity.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.FileUtils;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.PdfViewerScreen;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.io.File;
import java.io.FileOutputStream;

public class EncryptionStatusTracker implements Runnable {
    public File file;
    public String fileName;
    public String statusKey;
    public PdfViewerScreen activity;
    public boolean openAfter, skipDecrypt;
    public final String  url;
    public EncryptionStatusTracker(File file, String fileName, String statusKey, boolean openAfter, PdfViewerScreen activity, boolean skipDecrypt, String url) {
        this.file = file;
        this.fileName = fileName;
        this.statusKey = statusKey;
        this.openAfter = openAfter;
        this.activity = activity;
        this.skipDecrypt = skipDecrypt;
        this.url= url;
    }

    public final void decryptFile(File file, String fileName, String statusKey){
        try {
            if(!skipDecrypt){
                // Keeps the directory part of fileName and swaps in statusKey as the name:
                // "/a/b/doc.pdf" with key "k1" becomes "/a/b/k1.pdf"; with no slash, lastIndexOf
                // gives -1 and the result is just "k1.pdf".
                String destinationPath = fileName.substring(0, fileName.lastIndexOf('/') + 1) + statusKey + ".pdf";

                if(url.contains("assets.example")){
                    try {
                        byte[] fileBytes = FileUtils.readFileBytes(file);
                        // Decrypts with JNCryptor's AES-256 format, whose encryptData in
                        // PdfEncryptTask produces this input, with the same fixed password.
                        byte[] decryptedBytes = new AES256JNCryptor().decryptData(fileBytes, "REPLACE_WITH_ENCRYPTION_PASSWORD".toCharArray());
                        FileOutputStream fileOutputStream = new FileOutputStream(destinationPath);
                        fileOutputStream.write(decryptedBytes);
                        fileOutputStream.close();
                    }catch(Exception exception){
                        Utils.logException(exception, "decrypt", EncryptionStatusTracker.class.getSimpleName());
                    }
                }
            }
        }catch(Exception exception){
            Utils.logException(exception, "decrypt", EncryptionStatusTracker.class.getSimpleName());
        }
    }

    public final void setEncryptionStatus(int status) {
        try {
            // The same preferences file that PdfEncryptTask writes, keyed by the same kind of
            // name; apply() saves in the background and returns at once.
            SharedPreferences.Editor editor = activity.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE).edit();
            editor.putInt(statusKey, status);
            editor.apply();
        }catch(Exception exception){
            Utils.logException(exception, "setFileEncryptionStatusInSharedPrefs", EncryptionStatusTracker.class.getSimpleName());
        }
    }

    @Override
    public void run() {
        try {
            decryptFile(file, fileName, statusKey);
            setEncryptionStatus(2);
            // The callback is posted to the UI thread because this runs on a worker thread and
            // onDecryptDone belongs to the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onDecryptDone(openAfter);
                }
            });
        } catch (Exception exception) {
            Utils.logException(exception, "run", EncryptionStatusTracker.class.getSimpleName());
        }
    }
}
