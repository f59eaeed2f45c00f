/*
 * Shows the book review screen: start launches it from a Context, and onCreate only sets the title
 * bar's title and a back action that finishes the activity.
 */
package com.valvorio.reader.tsdq.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.ui.BaseActivity;
import com.valvorio.reader.tsdq.view.ui.widget.ValvorioAppBar;

public class MyBookReviewActivity extends BaseActivity {

    public ValvorioAppBar appBar;

    public static void start(Context context) {
        // Adds no extras or flags. Starting an activity from a non-Activity Context without
        // FLAG_ACTIVITY_NEW_TASK throws, so callers pass an Activity.
        Intent starter = new Intent(context, MyBookReviewActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_book_review);
        // Found by ID rather than bound, so this layout must also contain shelf_app_bar or the
        // next line throws.
        appBar = findViewById(R.id.shelf_app_bar);
        appBar.setBackgroundColor(16777215);
        appBar.setCenterTitle(getResources().getString(R.string.my_book_review));
        appBar.setOnBack(view -> finish());
    }
}
