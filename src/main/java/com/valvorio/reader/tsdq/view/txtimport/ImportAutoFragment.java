/*
 * Lists the text files that VMAutoImport finds, mixed with text heading rows, and opens the
 * import-config screen for a tapped file. onCreate builds the adapter and view model, asks for
 * READ_EXTERNAL_STORAGE and starts loadFiles only on a grant; each result removes the loading
 * overlay that onCreateView stacked over the list. The adapter keeps no data of its own: counts,
 * types and items all come from the view model, and any item change redraws the whole list.
 * onDestroy disposes both subscriptions.
 */
package com.valvorio.reader.tsdq.view.txtimport;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.FileImportConfigActivity;
import com.umeng.analytics.MobclickAgent;

import app.util.FormatUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImportAutoFragment extends Fragment {

    /**
     * Holds no data; every count, type and item is read from viewModel on demand, so changes show
     * only after notifyDataSetChanged.
     */
    public FileAdapter adapter;
    public VMAutoImport viewModel;
    public Disposable loadDisposable;
    public Disposable permissionDisposable;
    /**
     * Overlay stacked above the list in onCreateView and taken out of rootLayout when loadFiles
     * emits.
     */
    public View loadingView;
    /**
     * Shared by every file row's bind to show the last-modified time down to seconds.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public FrameLayout rootLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FileAdapter();
        // NewInstanceFactory builds VMAutoImport through its no-argument constructor; scoping it
        // to this fragment keeps the same instance across configuration changes.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
        viewModel = viewModelProvider.get(VMAutoImport.class);
        // Any change to the items redraws the whole list, since the adapter reads straight from
        // the view model.
        viewModel.observeItems(this, items -> adapter.notifyDataSetChanged());

        RxPermissions rxPermissions = new RxPermissions(this);
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
        // Files are loaded only after the read permission is granted; a refusal shows a toast and
        // the loading overlay stays in place.
        permissionDisposable = rxPermissions.request(permissions)
                .subscribe(granted -> {
                    if (granted) {
                        // Each emitted result takes the overlay out of the frame built in
                        // onCreateView, uncovering the list below it.
                        loadDisposable = viewModel.loadFiles().subscribe(files -> rootLayout.removeView(loadingView));
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.tip_import_txt_permission_tip), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // FrameLayout children stack in add order, so the loading view added after the list covers
        // it.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // Inflated without a parent because it is added to the frame by hand below.
        loadingView = inflater.inflate(R.layout.general_loading, null);

        RecyclerView listContainer = new RecyclerView(inflater.getContext());
        listContainer.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listContainer.setLayoutManager(new LinearLayoutManager(inflater.getContext()));

        listContainer.setAdapter(adapter);
        frame.addView(listContainer);
        // A view made again after the load has finished gets no overlay, as nothing would remove it.
        if (loadDisposable == null || !loadDisposable.isDisposed()) {
            frame.addView(loadingView);
        }
        rootLayout = frame;
        return frame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // A permission answer arriving after this has no fragment left to act on.
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }
    }

    @Override
    public void onPause() {
        // Pairs with onPageStart in onResume so the analytics page time covers only the span the
        // page is shown.
        MobclickAgent.onPageEnd("TxtImportAuto");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TxtImportAuto");
    }

    public class FileAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return viewModel.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return viewModel.getItemType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Both row types use FileViewHolder; views missing from a row's layout are null, hence
            // the checks below.
            FileViewHolder fileHolder = (FileViewHolder) holder;
            VMAutoImport.FileItem item = viewModel.getItem(position);
            // A row with a file shows its name, time and size; otherwise it shows the item's text
            // in the heading view.
            if (item.file != null) {
                fileHolder.bind(item.file);
            } else if (item.text != null && fileHolder.timeClassView != null) {
                fileHolder.timeClassView.setText(item.text);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            // Type 0 inflates the file row; any other type inflates the time heading row.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_auto_import_file, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_auto_import_time_class, parent, false);
            }
            return new FileViewHolder(view);
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {

        public TextView fileNameView;
        public TextView fileTimeView;
        public TextView fileSizeView;
        public TextView timeClassView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            // Ids absent from the inflated layout leave their field null; bind and the adapter
            // check for that.
            fileNameView = itemView.findViewById(R.id.item_file_name);
            fileTimeView = itemView.findViewById(R.id.item_file_time);
            fileSizeView = itemView.findViewById(R.id.item_file_size);
            timeClassView = itemView.findViewById(R.id.item_time_class);
            itemView.setOnClickListener(itemClickListener);
        }

        public void bind(File file) {
            // Returns early for a null file or a layout without the name view.
            if (file == null || fileNameView == null) return;
            String fileName = file.getName();
            String fileTime = dateFormat.format(new Date(file.lastModified()));
            String fileSize = FormatUtil.formatSize(file.length());
            fileNameView.setText(fileName);
            fileTimeView.setText(fileTime);
            fileSizeView.setText(fileSize);
        }

        /**
         * Rows without a file are clickable too but do nothing; only items with a file open the
         * import-config screen.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = getAdapterPosition();
                // A tap while the list relays out has no position and is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                VMAutoImport.FileItem item = viewModel.getItem(adapterPosition);
                if (item.file != null) {
                    FileImportConfigActivity.start(getActivity(), item.file);
                }
            }
        };

    }

}
