/*
 * Lets an activity pick a photo from the camera or the gallery, crop it with UCrop and receive the
 * result as a Bitmap through IPhotoCallback. dealPhoto starts the flow, going through
 * mayRequestPermissions when CommonUtil.isMNC() is true. The host activity must forward its
 * onActivityResult and onRequestPermissionsResult calls to dealActivityResult and
 * dealPermissionsResult. Those handlers pick up where the flow stopped using selectNum and
 * outputFileUri, which are kept between calls. The full path is pick, then crop into a cache file,
 * then decode that file and call photoSuccess.
 */
package com.caldelio.littlebabysitter.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.caldelio.littlebabysitter.R;
import com.caldelio.littlebabysitter.application.MyApplication;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtil {
    /**
     * Activity-result request codes; they are matched only in dealActivityResult, so they may
     * share values with the permission codes below, which are matched only in
     * dealPermissionsResult.
     */
    private int REQUEST_SELECT_PICTURE = 0x01;
    private int REQUEST_CAMERA = 0x02;
    /**
     * Cache file that UCrop writes its cropped output to, set by cropPhoto.
     */
    private File tempFile;
    /**
     * Source chosen by dealPhoto: 1 means camera, 2 means gallery; any other value opens nothing.
     */
    private int selectNum;
    /**
     * Permission request codes; each one tells dealPermissionsResult which permissions were asked
     * for, so it knows how to resume.
     */
    private final int REQUEST_PERMISSION_CAMERA = 0;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_AND_CAMERA_CODE = 2;
    private Activity mActivity;
    private Uri outputFileUri;//通过相机拍照获取的uri
    private final String IMAGE_TYPE = "image/*";

    private final String IMAGE_NAME = "avatar";

    /**
     * Leaves mActivity and mCallBack null; the picking, cropping and permission methods all read
     * mActivity, so only setPicToSDCard is usable on an instance built this way.
     */
    public PhotoUtil() {

    }

    public PhotoUtil(Activity mActivity, IPhotoCallback mCallBack) {
        this.mActivity = mActivity;
        this.mCallBack = mCallBack;
    }

    /**
     * May be null; dealActivityResult then decodes the crop but reports it to no one.
     */
    private IPhotoCallback mCallBack;

    /**
     * Receives the decoded cropped image; photoSuccess is called only after a successful crop.
     */
    public interface IPhotoCallback {
        void photoSuccess(Bitmap bitmap);
    }

    /**
     * 选择图片，裁剪图片
     */
    public void dealPhoto(int num) {
        // Stored because the permission result arrives later, and dealPermissionsResult needs it
        // to decide between openCam and openPhotos.
        this.selectNum = num;
        if (CommonUtil.isMNC()) {
            mayRequestPermissions();
        } else {
            if (selectNum == 1) {
                openCam();
            } else if (selectNum == 2) {
                openPhotos();
            }
        }
    }

    /**
     * 打开相册
     */
    public void openPhotos() {
        ToastUtil.w("------------------打开相册---------");
        Intent intent = new Intent();
        intent.setType(IMAGE_TYPE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        mActivity.startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    /**
     * 打开相机
     */

    public void openCam() {
        ToastUtil.w("------------------打开相机---------");
        // The camera app writes the full photo into this file, which is why storage permission is
        // requested alongside the camera permission.
        File tempFile = FileUtil.createImageTempFile(MyApplication.userIdStr);
        if (tempFile == null) {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.open_cam_error));
            return;
        }
        // When CommonUtil.isNougat() is true, the file is shared through the FileProvider
        // authority declared for this package; otherwise a plain file Uri is passed to the camera.
        if (CommonUtil.isNougat()) {
            outputFileUri = FileProvider.getUriForFile(mActivity, "com.caldelio.littlebabysitter.fileprovider", tempFile);
        } else {
            outputFileUri = Uri.fromFile(tempFile);
        }
        ToastUtil.w("-------------------------" + outputFileUri.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ToastUtil.w("------------------Intent---------");
        // With EXTRA_OUTPUT set, the image goes to outputFileUri, and dealActivityResult reads
        // that stored field instead of the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Handles results in three stages: a gallery pick or camera shot starts cropPhoto, and the
     * UCrop.REQUEST_CROP result is decoded and passed to the callback. A cancelled result, meaning
     * any code other than RESULT_OK or UCrop.RESULT_ERROR, is ignored without a message.
     */
    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        ToastUtil.w("------------------onActivityResult----mActivity.RESULT_OK-----"+Activity.RESULT_OK);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                ToastUtil.w("------------------onActivityResult打开相册---------");
                Uri pictureUri = data.getData();
                if (pictureUri != null) {
                    ToastUtil.w("------------------选取照片了---------" + pictureUri.toString());
                    cropPhoto(data.getData());
                } else {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.no_select_photo));
                }
            } else if (requestCode == REQUEST_CAMERA) {
                ToastUtil.w("------------------onActivityResult拍照---------");
                // Relies on outputFileUri kept from openCam on this same instance.
                if (outputFileUri != null) {
                    ToastUtil.w("------------------拍照了---------" + outputFileUri.toString());
                    cropPhoto(outputFileUri);
                } else {
                    ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.take_photo_error));
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                ToastUtil.w("------------------裁剪了---------");
                // The destination Uri that cropPhoto gave to UCrop.of, which points at tempFile in
                // the cache directory.
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    Bitmap bitmap = null;
                    try {
                        // If the file cannot be opened, the error is only logged and the callback
                        // is not called.
                        InputStream input = mActivity.getContentResolver().openInputStream(resultUri);
                        // Decodes at full size; UCrop's withMaxResultSize has already capped the
                        // image at 360 by 600 pixels.
                        bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        ToastUtil.w("------------------hostImageBitmap---------" + bitmap);
                        if (mCallBack != null) {
                            mCallBack.photoSuccess(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Checked on its own rather than inside the RESULT_OK branch, because UCrop reports a
        // failure with this separate result code.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * 将照片裁剪
     */
    public void cropPhoto(Uri uri) {
        // One fixed name per user id, so each crop overwrites the previous one in the cache
        // directory.
        String destinationFileName = IMAGE_NAME + MyApplication.userIdStr + ".jpg";
        ToastUtil.w("------------destinationFileName--------" + destinationFileName);
        tempFile = new File(mActivity.getCacheDir(), destinationFileName);
        ToastUtil.w("------------destinationFileName-------" + tempFile.toString());
        // Caps the output at 360 pixels wide and 600 high while keeping the crop's aspect ratio.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(tempFile)).withMaxResultSize(360, 600);
        UCrop.Options options = new UCrop.Options();
        // Sets the allowed gestures for each of UCropActivity's three tabs, in order.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(mActivity.getResources().getColor(R.color.color_main_orange));
        options.setStatusBarColor(mActivity.getResources().getColor(R.color.color_main_orange));
        options.setActiveWidgetColor(mActivity.getResources().getColor(R.color.color_main_orange));
        uCrop = uCrop.withOptions(options);
        // The crop result comes back to the activity with requestCode UCrop.REQUEST_CROP, which
        // dealActivityResult handles.
        uCrop.start(mActivity);
    }

    /**
     * Shows UCrop's error message when there is one, and otherwise a generic crop-error string.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtil.showToast(mActivity, cropError.getMessage());
        } else {
            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.crop_error));
        }
    }

    /**
     * 将图片存入指定的路径文件中
     */
    public void setPicToSDCard(String fileName, Bitmap bitmap) {
        // Writes the bitmap as a JPEG at quality 100, overwriting any file already at fileName. If
        // the file can't be opened, the failure is only logged and nothing is written.
        File file = new File(fileName);
        ToastUtil.w("----------------本地保存裁剪后的图像----------fileName--------" + fileName);
        FileOutputStream fout = null;
        try {
            ToastUtil.w("----------------本地保存裁剪后的图像----------创建对象--------" + fileName);
            fout = new FileOutputStream(file);
            ToastUtil.w("----------------本地保存裁剪后的图像----------压缩图片--------" + fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.w("----------------本地保存裁剪后的图像----------FileNotFoundException--------");
        } finally {
            // Flush and close run in finally so the stream is released even when compress throws.
            // A failure there is only logged.
            try {
                if (fout != null) {
                    fout.flush();
                    fout.close();
                }
            } catch (IOException e) {
                ToastUtil.w("----------------本地保存裁剪后的图像----------IOException--------");
                e.printStackTrace();
            }
        }
    }


    /**
     * 按需申请权限后打开照相机或相册
     */
    public void mayRequestPermissions() {
        // Each combination of camera and storage grants maps to its own request code. For example,
        // camera granted but storage denied asks only for storage with code 1; once that is
        // granted, dealPermissionsResult sees selectNum 1 and calls openCam.
        if (selectNum == 1) {
            int cameraPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
            int storagePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((cameraPermission == PackageManager.PERMISSION_GRANTED) && (storagePermission == PackageManager.PERMISSION_GRANTED)) {
                ToastUtil.e("-----------------既有照相权限，又有写的权限-------------");
                openCam();
            } else if ((cameraPermission == PackageManager.PERMISSION_GRANTED) && (storagePermission != PackageManager.PERMISSION_GRANTED)) {
                ToastUtil.e("-----------------有照相的权限，但是没有写的权限-------------");
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            } else if ((cameraPermission != PackageManager.PERMISSION_GRANTED) && (storagePermission == PackageManager.PERMISSION_GRANTED)) {
                ToastUtil.e("-----------------有写的权限，但是没有照相的权限-------------");
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA);
            } else if ((cameraPermission != PackageManager.PERMISSION_GRANTED) && (storagePermission != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_AND_CAMERA_CODE);
            }
        } else if (selectNum == 2) {
            // Gallery picking only checks storage permission; the camera permission is not needed.
            int currentSDWrite = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (currentSDWrite != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                openPhotos();
            }
        }
    }


    /**
     * 处理Permission授权结果
     */
    public void dealPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the flow after a grant. On a denial, if shouldShowRequestPermissionRationale
        // returns false, it shows a toast asking the user to enable the permission in settings. A
        // request code not listed here does nothing.
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.w("-------------------用户授予相机权限---------");
                    openCam();
                } else {
                    boolean accept = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA);
                    ToastUtil.w("-------------------相机权限取消---------" + accept);
                    if (!accept) {
                        ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.need_open_camera_by_hand));
                    }
                }
                break;
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.w("-------------------用户授予存储权限---------");
                    // Code 1 is used by both the camera and the gallery paths, so selectNum
                    // decides which one to open.
                    if (selectNum == 1) {
                        openCam();
                    } else if (selectNum == 2) {
                        openPhotos();
                    }
                } else {
                    boolean accept = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    ToastUtil.w("-------------------存储权限取消---------" + accept);
                    if (!accept) {
                        ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.need_open_storage_by_hand));
                    }
                }
                break;
            case WRITE_EXTERNAL_STORAGE_REQUEST_AND_CAMERA_CODE:
                // grantResults follows the order of the requested array from
                // mayRequestPermissions: index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE.
                if (grantResults.length > 1) {
                    boolean isCamera = false;
                    boolean isStorage = false;
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        isCamera = true;
                    }
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        isStorage = true;
                    }
                    ToastUtil.w("-------------------相机和存储权限---------" + isCamera);
                    ToastUtil.w("-------------------相机和存储权限---------" + isStorage);
                    if (isCamera && isStorage) {//两个权限都开启
                        openCam();
                    } else if (!isCamera && !isStorage) {//两个权限都关闭
                        boolean acceptC = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA);
                        boolean acceptW = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // If both permissions still allow a rationale, no branch matches and no
                        // toast is shown.
                        if (!acceptC && !acceptW) {
                            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.need_open_camera_and_storage_by_hand));
                        } else if (!acceptC && acceptW) {
                            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.need_open_camera_by_hand));
                        } else if (acceptC && !acceptW) {
                            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.need_open_storage_by_hand));
                        }
                    } else if (!isCamera && isStorage) {//只开了存储权限
                        boolean accept = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA);
                        if (!accept) {
                            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.need_open_camera_by_hand));
                        }
                    } else if (isCamera && !isStorage) {//只开了相机权限
                        boolean accept = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (!accept) {
                            ToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.need_open_storage_by_hand));
                        }
                    }
                }
                break;
        }
    }
}
