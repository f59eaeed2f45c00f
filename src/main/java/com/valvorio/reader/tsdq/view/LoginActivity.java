/*
 * Shows the login screen, with a titled app bar whose back arrow closes it. Each button wired to
 * onClick only shows a short toast saying login is not available in this build.
 */
package com.valvorio.reader.tsdq.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

/** 登陆界面 */
public class LoginActivity extends BaseActivity {
  /** 自定义导航栏控件 */
  public ValvorioAppBar vAppBar;

  public static void start(Context context) {
    Intent intent = new Intent(context, LoginActivity.class);
    context.startActivity(intent);
  }

  /**
   * The view is never checked, so the user, register and forgot-password buttons all show the same
   * toast.
   */
  public void onClick(View view){
    String text = "当前为免登陆版本，登陆福利版即将来临，尽情期待！";
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    ButterKnife.bind(this);
    vAppBar.setCenterTitle("登陆");
    vAppBar.setOnBack(v -> LoginActivity.this.finish());
  }
}
