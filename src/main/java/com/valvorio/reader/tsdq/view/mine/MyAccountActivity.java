/*
 * Shows the account screen by setting up only its title bar: a localized title, a white foreground
 * and a back action that closes the screen.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.graphics.Color;
import android.os.Bundle;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class MyAccountActivity extends BaseActivity {

    public ValvorioAppBar appBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // Looked up directly rather than bound, so the layout must contain a view with this ID or
        // the calls that follow throw a NullPointerException.
        appBar = findViewById(R.id.shelf_app_bar);
        appBar.setForegroundColor(Color.WHITE);
        appBar.setBackgroundColor(16777215);
        appBar.setCenterTitle(getResources().getString(R.string.my_account));
        appBar.setOnBack(view -> finish());
    }
}
