/*
 * Shows the messages screen: start launches it, and onCreate only sets the title bar's title and a
 * back action that finishes the activity.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class MyMsgActivity extends BaseActivity {

    public ValvorioAppBar appBar;
    public static void start(Context context) {
        // Adds no extras or flags, so the caller should pass an Activity. A plain Context would
        // need FLAG_ACTIVITY_NEW_TASK.
        Intent starter = new Intent(context, MyMsgActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        // Found by ID without binding, so the layout must contain shelf_app_bar or the setup calls
        // below throw.
        appBar = findViewById(R.id.shelf_app_bar);
        appBar.setBackgroundColor(16777215);
        appBar.setCenterTitle(getResources().getString(R.string.my_msg));
        appBar.setOnBack(view -> finish());
    }
}
