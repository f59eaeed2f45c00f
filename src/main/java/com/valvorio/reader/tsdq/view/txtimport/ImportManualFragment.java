/*
 * Lets the user browse external storage one folder at a time, showing only subfolders and .txt
 * files, and opens a chosen file in FileImportConfigActivity. Navigation state lives in
 * VMImportManual, not in this fragment: the adapters read its pathStack and currentFolder values
 * directly on every bind, and the LiveData observers simply call notifyDataSetChanged. Browsing
 * starts only after the storage-read permission is granted, which pushes the storage root as the
 * first stack entry. The file list's scroll position is written into the current FolderState as
 * the user scrolls and is restored whenever currentFolder changes, so going back returns to where
 * the user left off.
 */
package com.valvorio.reader.tsdq.view.txtimport;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.view.FileImportConfigActivity;
import com.umeng.analytics.MobclickAgent;

import app.util.FormatUtil;
import app.view.base.BackPressListener;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//手动导入Fragment
public class ImportManualFragment extends Fragment implements BackPressListener {

    /**
     * Formats each row's last-modified time as year-month-day hour:minute:second; shared by every
     * FileViewHolder.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    //子view
    public PathStackAdapter pathStackAdapter = new PathStackAdapter();
    public FileListAdapter fileAdapter = new FileListAdapter();
    //数据相关
    public LinearLayoutManager layoutManager;
    /**
     * Scoped to this fragment, so the path stack and cached folder states outlive a recreated view
     * and are read by all the adapters and holders below.
     */
    public VMImportManual viewModel;
    public Disposable permissionDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // NewInstanceFactory builds the model through its no-argument constructor, which seeds
        // pathStack with an empty list.
        viewModel = new ViewModelProvider(this,
                new ViewModelProvider.NewInstanceFactory()).get(VMImportManual.class);

        // Nothing is listed until this request is answered; before that the stack is empty and
        // both lists show zero rows.
        permissionDisposable = new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe((granted) -> {
                    if (granted) {
                        File root = Environment.getExternalStorageDirectory();
                        // The root becomes stack index 0, which the breadcrumb labels with a fixed
                        // name and which pop never removes.
                        viewModel.push(root);
                    } else {
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.tip_import_txt_permission_tip),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        // A stack of one entry is the storage root, and an empty one means browsing never started;
        // returning false lets the host handle Back. Otherwise Back moves up one folder and is
        // consumed.
        if (viewModel.pathStack.getValue().size() <= 1) {
            return false;
        } else {
            viewModel.pop();
            return true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_import_manual, null);

        //pathStack
        RecyclerView rvPathStack = root.findViewById(R.id.import_path_stack_container);
        LinearLayoutManager pathStackLayoutManager = new LinearLayoutManager(inflater.getContext());
        // The breadcrumb is a single horizontal row, one item per folder on the stack.
        pathStackLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvPathStack.setLayoutManager(pathStackLayoutManager);
        rvPathStack.setAdapter(pathStackAdapter);

        //fileList
        layoutManager = new LinearLayoutManager(inflater.getContext());
        RecyclerView rvFileList = root.findViewById(R.id.import_file_list);
        rvFileList.setLayoutManager(layoutManager);
        rvFileList.setAdapter(fileAdapter);
        // Records the top visible row into the current FolderState so it can be restored later.
        rvFileList.addOnScrollListener(scrollListener);

        // Observers are tied to the view lifecycle, so they detach when the view is destroyed
        // while the view model lives on.
        viewModel.pathStack.observe(getViewLifecycleOwner(), new Observer<List<File>>() {
            @Override
            public void onChanged(List<File> files) {
                // The whole row is rebound, not just the new entry, because the entry that was
                // last must turn from black to gray.
                pathStackAdapter.notifyDataSetChanged();
            }
        });

        viewModel.currentFolder.observe(getViewLifecycleOwner(), new Observer<VMImportManual.FolderState>() {
            @Override
            public void onChanged(VMImportManual.FolderState folderState) {
                fileAdapter.notifyDataSetChanged();
                if (folderState != null) {
                    // A freshly created FolderState holds 0/0, so a newly opened folder starts at
                    // the top; a folder reached by pop or navigateTo reuses its cached state and
                    // returns to the saved row.
                    layoutManager.scrollToPositionWithOffset(folderState.position, folderState.offset);
                }
            }
        });

        return root;
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // The first attached child is the topmost visible row; its top is negative when it is
            // partly scrolled off. For example, row 12 with 30 px hidden is saved as position 12,
            // offset -30, and scrollToPositionWithOffset(12, -30) later reproduces that view.
            View topView = layoutManager.getChildAt(0);
            VMImportManual.FolderState folderState = viewModel.currentFolder.getValue();

            if (topView != null && folderState != null) {
                // This runs only on scroll state changes such as settling to idle, not on every
                // scrolled frame.
                folderState.offset = topView.getTop();
                folderState.position = layoutManager.getPosition(topView);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A permission answer arriving after this has no fragment left to act on.
        if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
            permissionDisposable.dispose();
        }
    }

    @Override
    public void onPause() {
        // Start and end events are paired under the same page name, ending before the fragment
        // pauses.
        MobclickAgent.onPageEnd("TxtImportManual");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TxtImportManual");
    }

    public class PathStackViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public PathStackViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.path_stack_title);

            itemView.setOnClickListener(clickListener);
        }

        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) during a layout change; such a tap
                // is ignored, as is one past the end of the stack.
                int position = getAdapterPosition();
                List<File> pathStack = viewModel.pathStack.getValue();
                if (position == RecyclerView.NO_POSITION || position >= pathStack.size()) {
                    return;
                }
                File folder = pathStack.get(position);
                // Trims the stack back to the tapped folder, so tapping an ancestor discards every
                // folder above it.
                viewModel.navigateTo(folder);
            }
        };

        public final void bind(File file, boolean isRoot, boolean isLast) {
            // Index 0 is the storage root and gets a fixed label instead of its directory name.
            String title = isRoot ? "内部存储" : file.getName();
            titleView.setText(title);

            int color;
            // The last entry is the folder being shown, drawn black; its ancestors are gray.
            if (isLast) {
                color = Color.BLACK;
            } else {
                color = Color.GRAY;
            }
            titleView.setTextColor(color);
        }
    }

    public class PathStackAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_import_path_stack, parent, false);
            return new PathStackViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PathStackViewHolder viewHolder = (PathStackViewHolder) holder;

            List<File> pathStack = viewModel.pathStack.getValue();
            // Skips binding if the stack shrank since the adapter last counted it.
            if (position < pathStack.size()) {
                File file = pathStack.get(position);
                boolean isRoot = position == 0;
                boolean isLast = (position + 1) == pathStack.size();    //最后一个
                viewHolder.bind(file, isRoot, isLast);
            }
        }

        @Override
        public int getItemCount() {
            // The stack is never null because the view model starts it as an empty list, giving
            // zero breadcrumb items before permission is granted.
            return viewModel.pathStack.getValue().size();
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView iconView;
        public TextView nameView;
        public TextView timeView;
        public TextView sizeView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.item_file_icon);
            nameView = itemView.findViewById(R.id.item_file_name);
            timeView = itemView.findViewById(R.id.item_file_time);
            sizeView = itemView.findViewById(R.id.item_file_size);

            itemView.setOnClickListener(itemClickListener);
        }

        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A tap while the list relays out after a folder change has no position and is
                // ignored. The index is not otherwise checked against the list size, and
                // currentFolder is assumed non-null here.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                List<File> fileList = viewModel.currentFolder.getValue().files;
                File file = fileList.get(position);

                // Folders are entered; regular files go to the import screen. An entry that is
                // neither, for example one removed since the folder was listed, does nothing.
                if (file != null && file.isDirectory()) {
                    viewModel.push(file);
                } else if (file != null && file.isFile()) {
                    // The limit is 100 × 1024 × 1024 = 104,857,600 bytes; a larger file only shows
                    // a toast.
                    if (file.length() > 100 * 1024 * 1024) {
                        Toast.makeText(getContext(), "导入文件不能超过100MB", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    FileImportConfigActivity.start(getActivity(), file);
                }
            }
        };

        public void bind(File file) {
            if (file == null) {
                return;
            }

            String fileName = file.getName();
            String lastModifiedText = dateFormat.format(new Date(file.lastModified()));
            String fileSizeText = "";

            // For a folder, the size column counts what opening it would list: subfolders plus
            // .txt files, the same filter FolderState uses. If listFiles returns null, as for an
            // unreadable folder, the count is 0.
            if (file.isDirectory()) {
                int fileCount = 0;
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File subFile : files) {
                            if (subFile.isDirectory() || VMImportManual.isTxtFile(subFile)) {
                                fileCount += 1;
                            }
                        }
                    }
                }
                // For example, a folder with 3 subfolders and 2 text files shows "5项".
                fileSizeText = String.format(Locale.CHINA, "%d项", fileCount);
                iconView.setImageResource(R.drawable.svg_icon_file_folder);
            } else if (file.isFile()) {
                long fileLength = file.length();
                fileSizeText = FormatUtil.formatSize(fileLength);
                iconView.setImageResource(R.drawable.svg_icon_file_txt);
            }

            nameView.setText(fileName);
            timeView.setText(lastModifiedText);
            sizeView.setText(fileSizeText);
        }
    }

    public class FileListAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout and holder.
            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_file_auto_import_file, parent, false);
            return new FileViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            FileViewHolder viewHolder = (FileViewHolder) holder;

            // currentFolder is non-null here, because getItemCount returns 0 while it is null, so
            // no row is bound before a folder is set.
            List<File> fileList = viewModel.currentFolder.getValue().files;
            viewHolder.bind(fileList.get(position));
        }

        @Override
        public int getItemCount() {
            VMImportManual.FolderState folderState = viewModel.currentFolder.getValue();
            if (folderState == null) {
                return 0;
            }
            return folderState.files.size();
        }
    }

}
