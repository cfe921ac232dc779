package org.apache.cordova.thermalprinter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.cysaro.cordova.dronahq.DronaHQ;

import java.io.File;
import java.io.FileInputStream;

import org.apache.cordova.CallbackContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThermalPrinter {

    @NotNull
    public static final Companion Companion = new Companion();

    @Nullable
    private Context context;
    @Nullable
    private CallbackContext callbackContext;

    public ThermalPrinter(@NotNull Context context, @NotNull CallbackContext callbackContext) throws JSONException {
        this.context = context;
        this.callbackContext = callbackContext;
        initListener();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("error_code", 0);
        jsonObject.put("error_message", "Printer is not connected or paired");
        callbackContext.error(jsonObject);
    }

    private void initListener() {
    }

    public final void scanAndPair(@NotNull Context context) {
    }

    public final void printWithThermalPrinter(
            @NotNull Context context,
            @NotNull JSONArray args,
            @NotNull CallbackContext callbackContext
    ) throws JSONException {
        if (DronaHQ.isPrinting) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_code", 1);
            jsonObject.put("error_message", "Printer is busy");
            callbackContext.error(jsonObject);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("error_code", 0);
        jsonObject.put("error_message", "Printer is not connected or paired");
        callbackContext.error(jsonObject);
    }

    @Nullable
    public final Bitmap scaleDown(@NotNull Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight()
        );
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(
                realImage,
                width,
                height,
                filter
        );
    }

    private Bitmap getBitmap(String path) {
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 150;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, options);
        } catch (Exception e) {
            return null;
        }
    }

    // Fits two texts into half-width columns, truncating with "..." or padding with spaces
    private String fnProcessLeftRightAlignText(
            String left,
            String right,
            int fontSize
    ) {
        int charSize = 32;
        switch (fontSize) {
            case 1:
                charSize = 16;
                break;
            case 2:
                charSize = 10;
                break;
        }
        charSize = charSize - 4;
        int leftSize = charSize / 2;
        int rightSize = charSize - leftSize;
        if (left.length() > leftSize) {
            left = left.substring(0, leftSize - 3);
            left = left + "...";
        } else {
            int tempLeftSize = leftSize - left.length();
            String temp = new String(new char[tempLeftSize]);
            left += temp.replace("\u0000", " ");
        }
        if (right.length() > rightSize) {
            right = right.substring(0, rightSize - 3);
            right = right + "...";
        } else {
            int tempRightSize = rightSize - right.length();
            String temp = new String(new char[tempRightSize]);
            right = temp.replace("\u0000", " ") + right;
        }
        return left + "    " + right;
    }

    private String getLeftRight(String left, String right, int fontSize) {
        int charSize = 32;
        switch (fontSize) {
            case 1:
                charSize = 16;
                break;
            case 2:
                charSize = 10;
                break;
        }
        String formattedString = left + " " + right;
        if ((left + right).length() < charSize) {
            int temp = charSize - (left.length() + right.length());
            formattedString = left + new String(new char[temp]).replace("\u0000", " ") + right;
        }
        return formattedString;
    }

    // Width in bytes and height must each fit in two hex digits
    private boolean isImageLarge(int imageWidth, int imageHeight) {
        boolean isTooLarge = false;
        int widthHigh = imageWidth % 8;
        widthHigh = widthHigh == 0 ? imageWidth / 8 : imageWidth / 8 + 1;
        if (Integer.toHexString(widthHigh).length() > 2) {
            Log.e("decodeBitmap error", " width is too large");
            isTooLarge = true;
        }
        if (Integer.toHexString(imageHeight).length() > 2) {
            Log.e("decodeBitmap error", " height is too large");
            isTooLarge = true;
        }
        return isTooLarge;
    }

    public final void unPairThermalPrinter(@NotNull CallbackContext callbackContext) {
        callbackContext.error("No device to unpair");
    }

    public static final class Companion {
        private Companion() {
        }

        public final void processOnActivityResultForImage(
                @NotNull Context context,
                @NotNull Intent data,
                @NotNull CallbackContext callbackContext
        ) {
            Uri selectedImageUri = data.getData();
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(
                    selectedImageUri,
                    projection,
                    null,
                    null,
                    null
            );
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            String realPath = cursor.getString(columnIndex);
            callbackContext.success(realPath);
            cursor.close();
        }
    }
}
