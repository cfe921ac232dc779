/*
 * Treats each shared-preference entry as a content id mapped to a date string, and on a background
 * thread removes the entries older than two days. For each such entry it deletes the cached
 * dhq/PDF/<key>.pdf under both external storage and the app's files directory, along with the
 * matching database record. Failures while deleting one entry are swallowed, and its key is still
 * removed from the preferences after the loop. Any error in the loop as a whole is logged, and it
 * stops all preference removals.
 */
package app.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.db.DbManager;
import app.config.StoragePaths;

public class CachedPdfCleanupTask extends AsyncTask<Void, Void, Void> {
    public Context context;
    public SharedPreferences prefs;

    public CachedPdfCleanupTask(Context context, SharedPreferences prefs) {
        super();
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    public Void doInBackground(Void... objects) {
        try{

            Map<String, ?> prefsMap = prefs.getAll();

            ArrayList deleteList = new ArrayList();
            for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                // The stored value is turned into a string and measured from that date. A null
                // value would throw here, ending the loop through the outer catch before any key
                // is removed.
                long millisSinceCreated = Utils.getMillisSinceDate(context, entry.getValue().toString(), -1L);
                // This is one day in milliseconds, 86,400,000. The threshold is
                // therefore 172,800,000 ms, or two days.
                long oneDayMillis = (long) 24 * 60 * 60 * 1000;
                // The comparison is strict, so an entry exactly 172,800,000 ms old is kept.
                if (millisSinceCreated > (2 * oneDayMillis)) {
                    try {
                        // The external copy and the internal copy are checked independently, and a
                        // missing file is simply skipped.
                        String pdfFilePath = StoragePaths.externalStorageDir + "/dhq" + "/PDF/" + entry.getKey() + ".pdf";
                        File pdfFile = new File(pdfFilePath);
                        if (pdfFile.exists()) {
                            Utils.deleteRecursively(pdfFile);
                        }

                        pdfFilePath = context.getFilesDir() + "/dhq" + "/PDF/" + entry.getKey() + ".pdf";
                        pdfFile = new File(pdfFilePath);
                        if (pdfFile.exists()) {
                            Utils.deleteRecursively(pdfFile);
                        }
                        // Removes the stored record for this content id, passing "data" and "_cid"
                        // as the other two arguments.
                        DbManager.getInstance().deleteRecord(entry.getKey(),
                                "data", "_cid");

                    } catch (Exception e) {
                    }
                    // This sits outside the inner try, so the key is queued for removal even when
                    // a file or database deletion failed.
                    deleteList.add(entry.getKey());
                }

            }
            // Keys are removed only after iteration finishes, not while the entry set is being
            // walked.
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < deleteList.size(); i++) {
                editor.remove((String) deleteList.get(i));
                // apply is called once per key, and each call writes out every removal made on
                // this editor so far.
                editor.apply();
            }

        }catch(Exception ex){
            Utils.logException(ex,"doInBackground",CachedPdfCleanupTask.class.getSimpleName());
        }
        return null;
    }
}
