/*
 * Stand-in for com.cloudant.sync.datastore.encryption.AndroidKeyProvider (Cloudant Sync Android
 * encryption, not served by any registry). It only carries the password and identifier: like the
 * SQLCipher stand-in, the key is NOT applied and the store's database file is plain SQLite.
 */
package com.cloudant.sync.datastore.encryption;

import android.content.Context;

public class AndroidKeyProvider {

    public final Context context;
    public final String password;
    public final String identifier;

    public AndroidKeyProvider(Context context, String password, String identifier) {
        this.context = context;
        this.password = password;
        this.identifier = identifier;
    }
}
