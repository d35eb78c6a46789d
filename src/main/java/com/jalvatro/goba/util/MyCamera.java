/*
 * Runs one of two picture flows, camera capture or gallery pick, started from the given fragment
 * when present and otherwise from the activity. The host must pass its onActivityResult arguments
 * to processonActivityResult. That method matches the request code, copies the chosen image's
 * bytes to the path the TakePhotoInterface supplies for that flow, and then calls the
 * UpdataUiForPhoto listener. The camera output Uri lives in pictureUri and must be carried across
 * activity recreation with saveState and restoreState.
 */
package com.jalvatro.goba.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选图；结果复制到调用方给出的路径后回调 updataUiForPhotoPath
 */
public class MyCamera {

    /**
     * Two distinct codes let processonActivityResult tell a camera result from a gallery result
     * and ignore any other request.
     */
    private static final int REQUEST_TAKING_PICTURE = 1001;
    private static final int REQUEST_TAKING_CELL_PICTURE = 1002;

    private final Activity activity;
    private final Fragment fragment;
    private UpdataUiForPhoto updataUiForPhoto;
    /** 相机照片的输出位置 */
    private Uri pictureUri;

    /** fragment 不为空时由它发起选图 */
    public MyCamera(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setUpdataUiForPhotoInterface(UpdataUiForPhoto updataUiForPhoto) {
        this.updataUiForPhoto = updataUiForPhoto;
    }

    /** 界面重建前保存相机照片的输出位置 */
    public void saveState(Bundle outState) {
        outState.putParcelable("pictureUri", pictureUri);
    }

    /** 界面重建后取回相机照片的输出位置 */
    public void restoreState(Bundle savedInstanceState) {
        // savedInstanceState must be non-null; if the key is missing, pictureUri becomes null.
        pictureUri = savedInstanceState.getParcelable("pictureUri");
    }

    /** 让用户选择拍照或相册 */
    public void showPhotoAndProcess() {
        new AlertDialog.Builder(activity).setItems(new String[]{"拍照", "从相册选择"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera; any other index opens the gallery.
                        if (which == 0) {
                            takingPicture();
                        } else {
                            takingCellPicture();
                        }
                    }
                }).show();
    }

    /** 拍照 */
    public void takingPicture() {
        File dir = MediaUtil.getImageDiretory();
        if (dir == null) {
            ExtUtils.shortToast(activity, "存储卡不可用，无法拍照");
            return;
        }
        pictureUri = MediaUtil.getOutputMediaUri(dir);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes to pictureUri, which is why the result is later read
        // from pictureUri rather than from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        start(intent, REQUEST_TAKING_PICTURE);
    }

    /** 从相册选图 */
    public void takingCellPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_TAKING_CELL_PICTURE);
    }

    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            // A result started here is delivered to the fragment's onActivityResult, so in that
            // case processonActivityResult has to be called from there.
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** 只处理本类发起的请求，其他请求码忽略 */
    public void processonActivityResult(int requestCode, int resultCode, Intent data, TakePhotoInterface paths) {
        // Cancelled or failed picks return silently without calling the listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String path;
        Uri source;
        if (requestCode == REQUEST_TAKING_PICTURE) {
            path = paths.getTakingPicturePath();
            source = pictureUri;
        } else if (requestCode == REQUEST_TAKING_CELL_PICTURE) {
            path = paths.getTakingCellPicturePath();
            source = data.getData();
        } else {
            return;
        }
        // The copy overwrites any file at path; the listener must already be set, because it is
        // called without a null check after a successful copy.
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            ExtUtils.errorLog("MyCamera", e.getMessage());
            ExtUtils.shortToast(activity, "读取图片失败");
            return;
        }
        updataUiForPhoto.updataUiForPhotoPath(path);
    }

    public interface UpdataUiForPhoto {
        void updataUiForPhotoPath(String path);
    }

    public interface TakePhotoInterface {
        String getTakingPicturePath();

        String getTakingCellPicturePath();
    }
}
