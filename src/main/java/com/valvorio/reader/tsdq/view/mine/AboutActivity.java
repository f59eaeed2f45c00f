/*
 * Shows the app's about screen: the installed version name, plus rows that open the update screen,
 * the user agreement and the privacy policy. onCreate sets up the title bar and the version text,
 * then subscribes to the repository's update check. The subscription is kept in disposable and
 * released in onDestroy. Row clicks reach onClick through the binding class. onClick opens the
 * update screen only once updateInfo holds data with a nonzero flag.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.UpdateInfo;
import com.valvorio.reader.tsdq.view.WebviewActivity;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import app.core.util.BookRepository;
import app.view.mine.listeners.UpdateInfoConsumer;

import io.reactivex.disposables.Disposable;

public class AboutActivity extends BaseActivity {

    public ValvorioAppBar appBar;
    public TextView tvVersionName;
    public TextView tvUpdate;

    // 版本更新
    public Disposable disposable;
    /**
     * Read by onClick and never assigned in this class; while it is null, the version row ignores
     * clicks.
     */
    public UpdateInfo updateInfo;// 接口返回的版本信息
    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Fills appBar, tvVersionName and tvUpdate and attaches the row click listeners, so it
        // must come after setContentView and before the first use of appBar.
        ButterKnife.bind(this);
        appBar.setBackgroundColor(16777215);
        appBar.setCenterTitle("关于");
        appBar.setOnBack(view -> finish());

        // 版本名称
        PackageManager pm = getPackageManager();
        String versionName = null;
        // If the package lookup fails, versionName stays null and the TextView shows no text.
        try {
            versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersionName.setText(versionName);

        // 获取版本更新信息
        disposable = BookRepository.getInstance().checkUpdate().subscribe(new UpdateInfoConsumer(this));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_app_version:// 版本信息
                // Missing info or a flag of 0 leaves the row inert instead of opening the update
                // screen.
                if (updateInfo == null || updateInfo.getFlag() == 0) {
                    return;
                }
                UpdateActivity.start(this, updateInfo);
                break;
            case R.id.tv_user_agreement:// 用户协议
                String uaUrl = getResources().getString(R.string.user_agreement_url);
                String uaTitle = "用户协议";
                WebviewActivity.start(AboutActivity.this, uaTitle, uaUrl);
                break;
            case R.id.tv_privacy:// 隐私政策
                String upUrl = getResources().getString(R.string.user_privacy_url);
                String upTitle = "隐私政策";
                WebviewActivity.start(AboutActivity.this, upTitle, upUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips the call when the subscription was never made or has already ended.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
