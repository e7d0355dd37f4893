/*
 * Decides whether storage, microphone and camera access actually work and asks for missing runtime
 * permissions. The request helpers pair a check with ActivityCompat.requestPermissions and report
 * whether a request was sent. checkPermission and jumpToPermissionSetting handle the answer,
 * testing the real resource again or showing the matching dialog. The request paths cast the
 * Context they receive to Activity, so they need an Activity whenever a permission is missing.
 */
package com.zaltator.secondary.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaltator.secondary.model.bean.PaperBean;

import java.io.File;

/**
 * 运行时权限工具类（Android 6.0+）。
 * <p>
 * 核心逻辑：
 * 1. {@link #isSpecialBrand()} — 某些品牌（如 Smartisan/小米/OPPO/vivo 等）的系统权限判断不准确，需走实际读写检测；
 * 2. {@link #hasRecordPermission(Context)} — 录音权限：特殊品牌走 AudioRecord 实际检测，其余走系统检测；
 * 3. {@link #checkStorageWritable()} — 存储可写检测：通过 File 创建/删除验证；
 * 4. {@link #hasPermission(Context, String)} — 通用权限检测：Android 6.0+ 调用 {@link ContextCompat#checkSelfPermission}。
 */
public class PermissionChecker2 {
    /**
     * Lazily created on first getInstance; the object holds no state of its own.
     */
    private static PermissionChecker2 permissionUtils;

    public static PermissionChecker2 getInstance() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionChecker2();
        }
        return permissionUtils;
    }

    /**
     * Android 6.0+（API 23）及以上。
     */
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 权限授予状态：PERMISSION_GRANTED = 0，其他值为拒绝或未决定。
     */
    public boolean isGranted(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 通用权限检测。
     * Android 6.0 以下直接视为已授权。
     */
    public boolean hasPermission(Context context, String permission) {
        if (isMarshmallowOrLater()) {
            return isGranted(ContextCompat.checkSelfPermission(context, permission));
        }
        // Below API 23, permissions are granted at install time, so they count as held.
        return true;
    }

    public void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean shouldShowRationale(Activity activity, String permission) {
        // Returns the inverse of the framework answer: true when no rationale is due, as for a
        // first request or a denial with "don't ask again".
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public boolean hasStoragePermission(Context context) {
        if (isSpecialBrand() && isMarshmallowOrLater()) {
            return checkStorageWritable();
        }

        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasRecordPermission(Context context) {
        //这种品牌需要真实的读写，权限声明与实际的不符合
        if (isSpecialBrand() && isMarshmallowOrLater()) {
            return checkRecordAudio();
        } else {
            return hasPermission(context, Manifest.permission.RECORD_AUDIO);
        }
    }

    public void requestStoragePermission(Activity activity) {
        // Request code 1 (storage) or 3 (recording) identifies the answer in the activity's
        // onRequestPermissionsResult.
        requestPermissions(activity, 1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public void requestRecordPermission(Activity activity) {
        requestPermissions(activity, 3, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    public void openAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.debug("PermissionUtils", "jumpPrimaySetting Exception");
        }
    }

    //这里是针对六款品牌做的样例检测
    public boolean isSpecialBrand() {
        try {
            // The brand is compared in lower case, so "Xiaomi" matches too; any exception gives
            // false.
            String brand = Build.BRAND.toLowerCase();
            if (
                    brand.equals("smartisan") ||
                            brand.equals("xiaomi") ||
                            brand.equals("oppo") ||
                            brand.equals("vivo") ||
                            brand.equals("lenovo") ||
                            brand.equals("meizu")
            ) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean checkRecordAudio() {
        int bufferSize = 0;
        int frequency = 16000;
        // A negative error code from getMinBufferSize makes the AudioRecord constructor throw, and
        // the check then returns false.
        bufferSize = AudioRecord.getMinBufferSize(frequency,
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    frequency, AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a recorder that really entered the recording state counts; a start that threw
            // leaves it stopped and gives false.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This finally block runs after the returns above, stopping and releasing the recorder
            // so the microphone is free for real recording.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (audioRecord != null) {
                try {
                    audioRecord.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    private boolean checkStorageWritable() {
        boolean usable = false;

        try {
            String fileName = "test" + System.currentTimeMillis();
            File path;
            // Tests the external storage root when it is mounted, otherwise
            // SystemConstant.storageDir.
            if (StorageUtils.isExternalStorageMounted()) {
                path = new File(Environment.getExternalStorageDirectory(), fileName);
            } else {
                path = new File(SystemConstant.storageDir, fileName);
            }
            // If the file already exists, the result is whether it could be deleted.
            if (path.exists()) {
                usable = path.delete();
            } else {
                boolean succeed = path.createNewFile();
                boolean succeed1 = path.delete();
                // The result is true whenever createNewFile and delete return without throwing,
                // whatever booleans they return; an IOException from createNewFile leaves it
                // false.
                usable = true;
                FileLogUtils.debug("PermissionUtils", "checkSpecialStoragePermission " + "isCreate = " + succeed + " , isDelete = " + succeed1 + " , file " + path.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return usable;
    }

    public boolean checkPermission(String permission, int grantResult) {
        // For storage, record and camera the grant result is ignored and the real resource is
        // tested; every other permission uses grantResult.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return checkStorageWritable();
        }

        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return checkRecordAudio();
        }

        if (Manifest.permission.CAMERA.equals(permission)) {
            return checkCamera();
        }

        return isGranted(grantResult);
    }

    public void jumpToPermissionSetting(Context context, String permission) {
        // Any other permission shows no dialog.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            DialogUtils.showStoragePermissionDialog(context);
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            DialogUtils.showRecordPermissionDialog(context);
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            DialogUtils.showCameraPermissionDialog(context);
        }
    }

    /**
     * 检查录音权限，如果没有则申请。
     *
     * @return true表示需要申请权限 false表示不要 一般可以不关心返回值
     */
    public boolean requestRecordIfDenied(Context mActivity) {
        boolean hasRecordPermission = hasRecordPermission(mActivity);
        FileLogUtils.debug("PermissionUtils", "hasNotRecord hasRecordPermission = " + hasRecordPermission);

        // The request is asynchronous, so true means a request was sent, not that it was granted.
        if (!hasRecordPermission) {
            requestRecordPermission((Activity) mActivity);
            return true;
        }
        return false;
    }

    /**
     * 检查存储权限，如果没有则申请。
     *
     * @return true表示需要申请权限，false 表示不需要 一般可以不关心返回值
     */
    public boolean requestStorageIfDenied(Context mActivity) {
        boolean hasStoragePermission = hasStoragePermission(mActivity);
        FileLogUtils.debug("PermissionUtils", " hasNotStorage hasStoragePermission = " + hasStoragePermission);
        if (!hasStoragePermission) {
            requestStoragePermission((Activity) mActivity);
            return true;
        }
        return false;
    }

    public boolean checkStorageAndRequest(Context mActivity, boolean request) {
        boolean hasStoragePermission = hasStoragePermission(mActivity);
        FileLogUtils.debug("PermissionUtils", " hasNotStorage hasStoragePermission = " + hasStoragePermission);

        // Returns true whenever storage is missing, even when request is false and nothing is
        // asked.
        if (!hasStoragePermission) {
            if (request) {
                requestStoragePermission((Activity) mActivity);
            }
            return true;
        }
        return false;
    }

    public boolean needRecordCheck(PaperBean paper, Context context) {
        PaperUtils paperCache = PaperUtils.getInstance();
        boolean hasRecordQuestion = paperCache.hasRecordQuestion(paper);

        // Short-circuits: a paper with no record question returns false without checking or
        // requesting the microphone.
        boolean needCheckRecord = hasRecordQuestion && requestRecordIfDenied(context);
        FileLogUtils.debug("PermissionUtils", " needCheckRecordPermission needCheck = " + needCheckRecord);

        return needCheckRecord;
    }

    private boolean checkCamera() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Camera.open() returns null when there is no back-facing camera; the
            // NullPointerException on getParameters then marks the camera unusable.
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
            e.printStackTrace();
        } finally {
            // The camera is released in finally, so a later real session can open it.
            if (mCamera != null) {
                try {
                    mCamera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mCamera != null) {
                try {
                    mCamera.release();
                    mCamera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return canUse;
    }
}
