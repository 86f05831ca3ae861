/*
 * Copies one asset into the app's private files folder under Music/path/, creating the folders as
 * needed and replacing any file already there. It returns true once the whole stream has been
 * written. If any IOException is thrown, it prints it and returns false.
 */
package com.vellenia.junmle.jiashiqi.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
   /**
    * The target is filesDir/Music/path/fileName, while the asset is opened by assetsFileName,
    * which may differ from fileName. The method is not static, so callers need an instance.
    */
   public boolean copyFileFromAssets(Context context, String assetsFileName, String fileName, String path) {
        String pathName = context.getFilesDir().getAbsolutePath()+"/Music/"+path+"/";
        File file = new File(pathName);
        File mFileName = new File(file,fileName);
        // The mkdirs result is ignored; if the folder cannot be made, createNewFile below throws
        // IOException and the method returns false.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        // Both branches copy the same way; an existing file is first deleted and recreated, so a
        // stale copy is always replaced.
        if (!mFileName.exists()) {
            try {
                mFileName.createNewFile();
                InputStream inputStream = context.getAssets().open(assetsFileName);
                OutputStream outputStream = new FileOutputStream(mFileName);
                // Copies in 1 KB chunks and writes only the count read each time, so a short final
                // chunk adds no stray bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mFileName.delete();
                mFileName.createNewFile();
                InputStream inputStream = context.getAssets().open(assetsFileName);
                OutputStream outputStream = new FileOutputStream(mFileName);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
