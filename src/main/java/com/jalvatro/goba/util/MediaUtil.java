/*
 * Builds JPEG file paths and URIs in the app's external pictures directory and writes bitmaps to
 * them. It also decodes images from file paths, either at full size or downsampled. generateUri
 * returns null when external storage is not mounted.
 */
package com.jalvatro.goba.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.jalvatro.goba.application.InitApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaUtil {
    public static File getImageDiretory(){
        File picDiretory = null ;
        // Returns null unless external storage is mounted; callers such as generateUri check for
        // it.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            picDiretory = InitApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        return picDiretory ;
    }


    public static File getOutputMediaFile(File picDiretory,String picName){
        // Creates the directory when it is missing and returns null if that fails. Uri.fromFile in
        // the overloads below then receives null.
        if(!picDiretory.exists() && !picDiretory.mkdirs()){
            return null ;
        }
        return new File(picDiretory,picName);
    }

    public static File getOutputMediaFile(File picDiretory){
        // The name comes from epoch milliseconds, so 123456 gives "IMG_123456.jpg". Two calls in
        // the same millisecond produce the same file.
        String timeStamp = System.currentTimeMillis()+"";
        return getOutputMediaFile(picDiretory,"IMG_"+timeStamp+".jpg");
    }

    public static Uri getOutputMediaUri(File picDiretory,String picName){
        return  Uri.fromFile(getOutputMediaFile(picDiretory,picName));
    }

    public static Uri getOutputMediaUri(File picDiretory){
        return  Uri.fromFile(getOutputMediaFile(picDiretory));
    }

    public static Uri generateUri() {
        File picDiretory = getImageDiretory();
        return picDiretory == null ? null : getOutputMediaUri(picDiretory);
    }

    public static void savePic(File file, Bitmap bmp){
        // Writes at JPEG quality 100, and try-with-resources closes the stream. Errors are only
        // printed, so savePicWithName and savePicAutoName return the file even when writing
        // failed.
        try (FileOutputStream fo = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            fo.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File savePicWithName(File picDiretory,String picName ,Bitmap bmp){
        File picFile = getOutputMediaFile(picDiretory,picName);
        savePic(picFile,bmp);
        return  picFile ;
    }

    public static File savePicAutoName(File picDiretory, Bitmap bmp){
        File picFile = getOutputMediaFile(picDiretory);
        savePic(picFile,bmp);
        return  picFile ;
    }

    public static Bitmap getBitmap(String uri){
        // Decodes at full size; decodeFile returns null when the path cannot be decoded.
        return BitmapFactory.decodeFile(uri);
    }

    public static Bitmap getThumbnail(String uri,int inSampleSize) {
        Bitmap bitmap = null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        // inSampleSize 4 decodes a quarter of each side, so a 4000x3000 image becomes 1000x750.
        option.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeFile(uri, option);
        return bitmap;
    }

    public static Bitmap getThumbnail(Uri uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fixed at 8, one eighth of each side, so 4000x3000 becomes 500x375.
        options.inSampleSize = 8;
        bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        return bitmap;
    }

    public static void savePic(Bitmap b, Uri fileUri) {
        try {
            File f = new File(fileUri.getPath());
            // Any existing file is deleted first. The image is written at quality 90, and every
            // file error is silently ignored.
            if(f.exists()){
                f.delete();
            }

            try (FileOutputStream fos = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
    }

}
