package com.cysaro.dronalite.Utils;

import android.graphics.Bitmap;

public class ThumbUpdater implements Runnable {
    private final ThumbLoader outer;
    public ThumbUpdater(ThumbLoader outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        // Reads the shared cached bitmap, not a field of the loader, so a later load may overwrite
        // it first.
        Bitmap newRes = Utils.getCachedBitmap();
        Utils.saveBitmapToFile(newRes, outer.file);
        // With no layout, the thumbnail is only written to the file.
        if (outer.layout != null) {
            Bitmap bitmap_File = Utils.decodeBitmapFile(outer.file);
            outer.layout.setImageBitmap(bitmap_File);
        }
    }
}
