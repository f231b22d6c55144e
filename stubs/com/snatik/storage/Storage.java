// Stand-in for the Storage library (not served by a registry): UploadClass only creates it.
package com.snatik.storage;

import android.content.Context;

public class Storage {
    private final Context context;

    public Storage(Context context) {
        this.context = context;
    }
}
