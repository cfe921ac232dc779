package com.cysaro.dronalite.Utils;

import android.graphics.Bitmap;

public class ThumbUpdater implements Runnable {
    private final ThumbLoader outer;
    public ThumbUpdater(ThumbLoader outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        // Reads the loader's own bitmap, not the shared cached one, which a later load may
        // overwrite first.
        Bitmap newRes = outer.futureTarget;
        Utils.saveBitmapToFile(newRes, outer.file);
        // With no layout, the thumbnail is only written to the file.
        if (outer.layout != null) {
            Bitmap bitmap_File = Utils.decodeBitmapFile(outer.file);
            outer.layout.setImageBitmap(bitmap_File);
        }
    }
}
