/*
 * Shows an available update, then downloads, checks and installs it. start passes the update info
 * as a JSON extra, and onCreate parses it back into updateInfo and fills in the version, the
 * description and the icon. onClick hands the download URL and a downloader built with this
 * activity to HttpHelper. UpdateHandler handles progress, completion and failure as messages 100,
 * 200 and 300. On completion it reads the file at apkPath, checks its MD5 against the server's
 * value and its signatures against the installed app's, and launches the system installer only if
 * both match; otherwise it restores the download button.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.UpdateInfo;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.core.util.HttpHelper;
import app.view.mine.listeners.UpdateDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateActivity extends BaseActivity {

    public ValvorioAppBar appBar;
    public ImageView imgIcon;
    public TextView tvVersionName;
    public TextView tvUpdateInfo;
    public Button btnDownload;
    public ProgressBar progressBar;
    public TextView tvUpdateText;

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * constructor binds it to the main looper and every message runs on the UI thread.
     */
    public UpdateHandler handler = new UpdateHandler(this);
    public UpdateInfo updateInfo;// 接口返回的版本信息
    /**
     * The completion step reads the APK from this path, so the download must be written here.
     */
    public String apkPath; // apk下载路径

    public static void start(Context context, UpdateInfo updateInfo) {
        Intent starter = new Intent(context, UpdateActivity.class);
        // A null updateInfo adds no extra. The screen then opens with empty fields, and tapping
        // download reports an invalid link.
        if (updateInfo != null) {
            starter.putExtra("updateInfo", new Gson().toJson(updateInfo));
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ButterKnife.bind(this);
        String strUpdateInfo = getIntent().getStringExtra("updateInfo");
        // Gson returns null for a null string, so a missing extra leaves updateInfo null.
        updateInfo = new Gson().fromJson(strUpdateInfo, UpdateInfo.class);
        // Concatenation uses the cache directory's path, giving "<cache dir>/tsdq.apk".
        apkPath = getCacheDir() + "/tsdq.apk";
        Log.d("UpdateActivity", "onCreate 下载apk的路径 : " + apkPath);
        appBar.setBackgroundColor(16777215);
        appBar.setCenterTitle("版本更新");
        appBar.setOnBack(view -> finish());
        if (updateInfo != null) {
            // 版本名称
            String updateVersion = updateInfo.getUpdateVersion();
            // Null fields become empty strings so the labels never show "null"; format then yields
            // "版本号：" followed by the version.
            if (updateVersion == null) {
                updateVersion = "";
            }
            String tipText = String.format("版本号：%s", updateVersion);
            tvVersionName.setText(tipText);
            // 版本描述
            String updateText = updateInfo.getUpdateInfo();
            if (updateText == null) {
                updateText = "";
            }
            tvUpdateInfo.setText(updateText);
            // 图标
            if (updateInfo.getUrlIcon() != null) {
                Glide.with(this)
                        .load(updateInfo.getUrlIcon())
                        .placeholder(R.mipmap.ic_launcher)
                        .into(imgIcon);
            }
        }
    }

    public void onClick() {
        // The screen can be started without update info; then there is no link to download.
        String url = updateInfo == null ? null : updateInfo.getUrl();
        // A missing info object and an empty URL both end here with a toast instead of a request.
        if (TextUtils.isEmpty(url)) {
            toast("无效的下载链接");
            return;
        }
        HttpHelper.getInstance().download(url, new UpdateDownloader(this));
    }

    @Override
    public void onBackPressed() {
        // A flag of 3 swallows the system back press only; the app bar's back action set in
        // onCreate still calls finish().
        if (updateInfo != null && updateInfo.getFlag() == 3) {
            // 无法返回
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued progress and result messages so none of them touch the views of a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, so queued messages do not keep the activity alive. It reaches the activity through a
     * weak reference and does nothing once that activity has been collected.
     */
    public static class UpdateHandler extends Handler {
        public WeakReference<UpdateActivity> activityRef;

        public UpdateHandler(UpdateActivity activity) {
            activityRef = new WeakReference<UpdateActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            UpdateActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 100:// 更新进度
                    activity.btnDownload.setVisibility(View.GONE);
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.tvUpdateText.setVisibility(View.VISIBLE);
                    // msg.obj must be a boxed Integer percentage; for example, 45 moves the bar to
                    // 45 after the download button is hidden.
                    int percent = (int) msg.obj;
                    activity.progressBar.setProgress(percent);
                    break;
                case 200:// 下载完成
                    boolean verified = false;
                    File apkFile = new File(activity.apkPath);
                    String md5 = null;
                    // If the file is missing or hashing throws, md5 stays null, the comparison
                    // fails, and the error path runs; so does a server value that is missing.
                    if (apkFile.isFile()) {
                        // 文件存在
                        // 验证MD5
                        byte[] buffer = new byte[1024];
                        MessageDigest digest = null;
                        try {
                            digest = MessageDigest.getInstance("MD5");
                            FileInputStream in = new FileInputStream(apkFile);
                            int len;
                            // Reads the file in chunks of up to 1024 bytes and feeds only the
                            // bytes actually read into the digest.
                            while ((len = in.read(buffer, 0, 1024)) != -1) {
                                digest.update(buffer, 0, len);
                            }
                            in.close();
                            byte[] bytes = digest.digest();
                            //对字节数组转换成16进制字符串
                            StringBuilder hexValue = new StringBuilder("");
                            if (bytes != null && bytes.length > 0) {
                                for (int i = 0; i < bytes.length; i++) {
                                    // Masking with 0xFF maps a negative byte into 0..255, and
                                    // single-digit hex values get a leading 0. For example, byte
                                    // 0x0A becomes "0a", so the 16 digest bytes give 32 lowercase
                                    // characters.
                                    int val = (bytes[i] & 0xFF);
                                    String byteHex = Integer.toHexString(val);
                                    if (byteHex.length() < 2) {
                                        hexValue.append(0);
                                    }
                                    hexValue.append(byteHex);
                                }
                                md5 = hexValue.toString();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 验证MD5值
                    if (md5 != null && md5.equals(activity.updateInfo.getMd5()) && activity.hasOwnSignature(apkFile)) {
                        // 验证通过
                        verified = true;
                        // 安装APK
                        activity.installApk(activity.apkPath);
                    }
                    if (!verified) {
                        // 验证不通过
                        showToast(activity, "下载错误");
                        // Restoring the button lets the user start the download again.
                        resetDownloadViews(activity);
                    }
                    break;
                case 300:// 下载失败
                    showToast(activity, "下载失败，请稍后再试！");
                    resetDownloadViews(activity);
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * Used by both error paths: the download button returns, the progress bar and its text are
     * hidden, and progress restarts at 0.
     */
    public static void resetDownloadViews(UpdateActivity activity) {
        activity.btnDownload.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
        activity.tvUpdateText.setVisibility(View.GONE);
        activity.progressBar.setProgress(0);
    }

    /**
     * Lets the static handler show text through the activity it took from its weak reference.
     */
    public static void showToast(UpdateActivity activity, String text) {
        activity.toast(text);
    }

    /**
     * 校验apk签名与当前应用签名一致
     */
    private boolean hasOwnSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package, and
            // the check then fails.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order does not matter. A signature that is extra or missing on
            // either side makes the sets differ; for example, one matching signature gives true,
            // and one matching plus one extra gives false.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 安装apk文件
     */
    public final void installApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            Log.e("UpdateActivity", "apkPath is null.");
            return;
        }
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer run in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(UpdateActivity.this, "com.valvorio.reader.mfxszsdq.fileProvider", apkFile);
        } else {
            // Older versions accept the raw file URI.
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public final void toast(String content) {
        Toast.makeText(UpdateActivity.this, content, Toast.LENGTH_SHORT).show();
    }
}
