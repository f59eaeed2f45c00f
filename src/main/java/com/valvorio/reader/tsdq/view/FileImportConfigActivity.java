package com.valvorio.reader.tsdq.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.view.txtimport.ImportConfigFragment;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hosts ImportConfigFragment; the fragment reports back through ImportCallback, of which only
 * setFileName has an effect here.
 */
public class FileImportConfigActivity extends BaseActivity implements ImportConfigFragment.ImportCallback {
  public ValvorioAppBar appbar;
  public FrameLayout vConfigFrame;

  //启动一个 Intent，这个 Intent 将显示应用的 FileImportConfigActivity 界面，同时传递一个文件的绝对路径作为额外数据。
  public static void start(Activity context,File file) {
    // The path and the "sdcard" type travel as extras under the same keys addConfigFragment reads
    // back.
    Intent intent = new Intent(context, FileImportConfigActivity.class);
    //将文件的绝对路径作为数据附加到 Intent 对象中
    intent.putExtra("data_body", file.getAbsolutePath());
    //传递数据类型，以便在接收数据的 Activity 中确定数据的处理方式
    intent.putExtra("data_type", "sdcard");
    context.startActivity(intent);
  }

  //在新分页中初始化界面的布局
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_file_import_config);
    ButterKnife.bind(this);
    //初始化了返回按钮的标题、中心标题以及设置了点击返回按钮时的行为。然后，通过调用 addConfigFragment(getIntent()) 将导入配置片段添加到视图中
    appbar.setBackTitle("");
    appbar.setCenterTitle(getResources().getString(R.string.tip_import_config));
    appbar.setOnBack(v -> FileImportConfigActivity.this.finish());

    // A FileNotFoundException is only logged, so the screen stays open with its title bar but
    // without a config fragment. A recreated screen keeps the fragment restored with it.
    if (savedInstanceState == null) {
      try {
        addConfigFragment(getIntent());
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
  }
  /**
   * 创建一个导入配置的碎片（Fragment）并将其添加到活动（Activity）中
   * @param intent：传递的启动参数
   */
  public final void addConfigFragment(Intent intent) throws FileNotFoundException {
    //如果 intent 为空，直接返回。
    if (intent == null) return;

    // For an ACTION_VIEW launch this holds the URI string rather than a file path, and the type
    // becomes "action_view".
    String dataBody;
    String dataType;
    // 判断是否来自于外用打开的功能
    if (Intent.ACTION_VIEW.equals(intent.getAction())) {
      dataBody = intent.getDataString();
      dataType = "action_view";
    } else {
      //内部启用,获取 Intent 中的数据以及数据类型
      dataBody = getIntent().getStringExtra("data_body");
      dataType = getIntent().getStringExtra("data_type");
    }
    //创建一个新的碎片事务。创建一个新的 ImportConfigFragment 实例，并将数据和数据类型作为参数传递给它，将其设置为片段。
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    Fragment fragment = new ImportConfigFragment();
    Bundle bundle = new Bundle();
    bundle.putString("data_body", dataBody);
    bundle.putString("data_type", dataType);
    fragment.setArguments(bundle);
    //将片段添加到布局中
    transaction.add(R.id.import_config_frame, fragment).commit();
  }

  @Override
  public void onBookImported(Book book) {
  }

  @Override
  public void onReset() {
  }

  @Override
  public void setFileName(String fileName) {
    // setFileName may be called from a worker thread, and by a fragment restored before the app
    // bar is bound, so the title update is posted to the window; a null name keeps the old title.
    if (null != fileName) {
      getWindow().getDecorView().post(() -> appbar.setCenterTitle(fileName));
    }
  }

}
