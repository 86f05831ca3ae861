package com.vellenia.sjtynetworklibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {
    /** Writes the picture as a JPEG of quality 60 beside the original and returns that file's path. */
    public static String compressImage(String path) {
        String out = path + "_compressed.jpg";
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out;
    }
}
