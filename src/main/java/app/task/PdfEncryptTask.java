/*
 * Runnable that encrypts a stored PDF and records status 1 for it in the shared status
 * preferences, keyed by fileName. run does nothing when the given status is already 1. encryptFile
 * looks for the file under the external storage directory. For a DataVO whose audio URL contains
 * the fixed marker string, it encrypts with JNCryptor. For any other URL it uses
 * Utils.encryptOrDecryptFile, only when the action is "bi", and looks in the app's private files
 * directory if the external copy is missing.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.StoragePaths;
import app.core.FileUtils;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.io.File;
import java.io.FileOutputStream;

public class PdfEncryptTask implements Runnable {
    public final String action;
    public final int status;
    public final Context context;
    public final String fileName;
    public final boolean keepOriginal;
    public final DataVO dataVO;

    public PdfEncryptTask(boolean keepOriginal, String fileName, DataVO dataVO, Context context, int status, String action){
        this.keepOriginal = keepOriginal;
        this.fileName = fileName;
        this.dataVO = dataVO;
        this.context = context;
        this.status = status;
        this.action = action;
    }

    public final void encryptFile(){
        try{
            // For fileName "doc" this is <externalStorageDir>/dhq/PDF/doc.pdf; the name is given
            // without its extension.
            String path = StoragePaths.externalStorageDir + "/dhq/PDF/" + fileName + ".pdf";
            File file = new File(path);
            if(dataVO.getAudioUrl().contains("assets.example")){
                // Rebuilds the same directory and name, so the encrypted bytes overwrite the
                // source file in place.
                String destinationPath = path.substring(0, path.lastIndexOf('/') + 1) + fileName + ".pdf";
                try {
                    byte[] fileBytes = FileUtils.readFileBytes(file);
                    byte[] encryptedBytes = new AES256JNCryptor().encryptData(fileBytes, "REPLACE_WITH_ENCRYPTION_PASSWORD".toCharArray());
                    FileOutputStream fileOutputStream = new FileOutputStream(destinationPath);
                    fileOutputStream.write(encryptedBytes);
                    fileOutputStream.close();
                }catch(Exception exception){
                    Utils.logException(exception, "encryptFile", PdfEncryptTask.class.getSimpleName());
                }
            }else{
                if(file.exists()) {
                    if(action.equals("bi")){
                        Utils.encryptOrDecryptFile(file, false, true, true);
                    }
                }else{
                    // Fallback used only when the external copy is absent; if neither file exists
                    // nothing is changed.
                    path = context.getFilesDir() + "/dhq/PDF/" + fileName + ".pdf";
                    file = new File(path);
                    if(file.exists()) if(action.equals("bi")) Utils.encryptOrDecryptFile(file,false, true, true);
                }
            }
        }catch(Exception exception){
            Utils.logException(exception, "encryptFile", PdfEncryptTask.class.getSimpleName());
        }
    }

    public final void setEncryptionStatus(int status) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE).edit();
            // Keyed by the bare fileName, which matches the statusKey EncryptionStatusTracker
            // reads and writes.
            editor.putInt(fileName, status);
            editor.apply();
        }catch(Exception exception){
            Utils.logException(exception, "setFileEncryptionStatusInSharedPrefs", EncryptionStatusTracker.class.getSimpleName());
        }
    }

    @Override
    public void run(){
        try{
            // Status 1 means encryption was already recorded, so re-running the task with that
            // status does nothing.
            if(status != 1){
                encryptFile();
                setEncryptionStatus(1);
            }
        }catch(Exception exception){
            Utils.logException(exception, "run", PdfEncryptTask.class.getSimpleName());
            // Resets the status to 0 so the file is not reported as encrypted after an error that
            // escaped encryptFile.
            setEncryptionStatus(0);
        }
    }
}
