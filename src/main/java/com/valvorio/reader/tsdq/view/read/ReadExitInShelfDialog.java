package com.valvorio.reader.tsdq.view.read;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valvorio.reader.mfxszsdq.R;

import app.reader.pages.PageReader;

/**
 * Asked when leaving the reader with a book that is not on the shelf: add it to the shelf and
 * leave, or just leave.
 */
public class ReadExitInShelfDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once so both button handlers use the same activity; requireActivity throws if the
        // dialog is not attached. The positive button casts it to PageReader, so the dialog must
        // be shown from one.
        FragmentActivity activity = requireActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.read_exit_in_shelf_tip)
                .setPositiveButton(R.string.detail_btn_shelf_add, (dialog, which) -> {
                    // PageReader.setInShelf adds the book to the shelf (or removes it).
                    ((PageReader) activity).setInShelf(true);
                    // The shelf is updated before finish, so the add happens before the reader
                    // closes.
                    activity.finish();
                })
                .setNegativeButton(R.string.read_exit_in_shelf_quit, (dialog, which) -> activity.finish())
                .create();
    }
}
