/*
 * Turns one text file, given as a path or a content URI, into a stored book with chapters.
 * onCreate reads the whole file into memory and keeps its first bytes; the encoding list decodes
 * those bytes with each charset so the user can pick a readable one. The confirm button then, on
 * an IO thread, decodes the full file with the chosen charset, cleans the lines, splits them into
 * chapters by heading pattern or by length, and saves the book with its chapters. The host
 * activity, as ImportCallback, gets the file name, a reset when an import starts and the result;
 * the reader opens on success.
 */
package com.valvorio.reader.tsdq.view.txtimport;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;
import com.valvorio.reader.tsdq.view.ReadActivity;

import app.model.BookStatus;
import app.model.Gender;
import app.model.SourceType;
import app.store.db.ReaderStore;
import app.store.db.SaveBookChaptersTask;
import app.view.base.BackPressListener;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okio.Buffer;
import okio.ByteString;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 配置导入界面
 */
public class ImportConfigFragment extends Fragment implements BackPressListener {

    public RecyclerView vEncodeList;

    public Button vSureButton;

    /**
     * Set in onAttach when the host activity implements ImportCallback and cleared in onDetach;
     * every call on it is null-checked.
     */
    public ImportCallback listener;

    /**
     * Index into encodings, whose order matches the rows of the encoding list; 0 picks GBK until a
     * row is tapped.
     */
    public int selectedEncoding = 0;
    public final String[] encodings = new String[]{"GBK", "UTF-8", "ISO-8859-1",
            "UTF-16", "UTF-16LE", "UTF-16BE"};

    public String fileName;
    /**
     * At most the first 2000 bytes of fileBytes, decoded in each encoding row as a preview; null
     * when nothing was read, which also blocks import.
     */
    public byte[] headBytes;
    /**
     * The whole file, read once in onCreate and decoded again on import with the chosen charset.
     */
    public byte[] fileBytes;
    public String filePath;
    /**
     * "action_view" means filePath holds a content URI; any other value treats it as a file system
     * path.
     */
    public String sourceType;
    public Disposable importDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects an arguments bundle with data_body and data_type; without a bundle this call
        // throws.
        filePath = getArguments().getString("data_body");
        sourceType = getArguments().getString("data_type");

        String tempFileName;
        if ("action_view".equals(sourceType)) {
            Uri uri = Uri.parse(filePath);
            // For a content URI the name comes from the provider's _display_name column when
            // present.
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            String displayName = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int displayNameIndex = cursor.getColumnIndex("_display_name");
                    if (displayNameIndex >= 0) {
                        displayName = cursor.getString(displayNameIndex);
                        Log.d("FileUtil", "content display_name : " + displayName);
                    }
                }
                cursor.close();
            }
            if (displayName == null) {
                // Without a display name, the last segment of the URI string is used as it stands,
                // still percent-encoded.
                String[] segments = uri.toString().split("/");
                displayName = segments[segments.length-1];
            }
            if (displayName != null) {
                // A name that splits on '%' into more than three pieces is treated as encoded and
                // decoded; for example a%20b%20c%20d gives four pieces.
                String[] disNameSegments = displayName.split("%");
                if (disNameSegments.length > 3) {
                    displayName = Uri.decode(displayName);
                }
            }
            tempFileName = displayName;
        } else {
            File file = new File(filePath);
            tempFileName = file.getName();
        }

        if (tempFileName == null) {
            SimpleDateFormat df = new SimpleDateFormat("MMdd_HHmm", Locale.getDefault());
            tempFileName = "文件_" + df.format(new Date());
        }
        // Only a trailing ".txt" extension (any case) is removed.
        tempFileName = tempFileName.replaceAll("(?i)\\.txt$", "");

        fileName = tempFileName;
        // onAttach runs before onCreate and passed a still-null name, so the real name is sent
        // again here.
        if (listener != null) {
            listener.setFileName(fileName);
        }

        // The okio Buffer pulls the whole stream into memory; a failed open or read is only logged
        // and leaves the buffer empty.
        Buffer source = new Buffer();
        InputStream inputStream = null;
        try {
            try {
                inputStream = openInputStream();
                source.readFrom(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null)
                    inputStream.close();
            }
        } catch (IOException e) {
            // ignore
        }
        // An empty or unreadable file leaves fileBytes and headBytes null. Example: a 500-byte
        // file gives a 500-byte head, a 10,000-byte file a 2000-byte head.
        if (source.size() > 0) {
            fileBytes = source.readByteArray();
            headBytes = new byte[Math.min(2000, fileBytes.length)];
            System.arraycopy(fileBytes, 0, headBytes, 0, headBytes.length);
        }
    }

    /**
     * Opens a new stream on each call; the caller must close it.
     */
    public final InputStream openInputStream() throws FileNotFoundException {
        if ("action_view".equals(sourceType)) {
            Uri uri = Uri.parse(filePath);
            ContentResolver resolver = getContext().getContentResolver();
            // The stream owns what it opens, so closing it releases the file descriptor too.
            return resolver.openInputStream(uri);
        } else {
            return new FileInputStream(filePath);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement ImportCallback gets no callbacks and listener stays null.
        if (getActivity() instanceof ImportCallback) {
            listener = (ImportCallback) getActivity();
            listener.setFileName(fileName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_config, null);
        // Fills vEncodeList and vSureButton through the generated binding; both are null before
        // this line.
        ButterKnife.bind(this, view);
        vEncodeList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        vEncodeList.setAdapter(new EncodingAdapter());
        vSureButton.setOnClickListener(sureClickListener);
        return view;
    }

    public View.OnClickListener sureClickListener = v -> {
        if (headBytes == null) return;

        // IO调度器
        Scheduler ioScheduler = Schedulers.io();

        // The work below runs on an IO thread and its result is delivered on the main thread.
        importDisposable = Observable.create((ObservableOnSubscribe<Book>) emitter -> {

            Book book = new Book();
            book.setName(fileName);
            book.setSourceType(SourceType.FILE.name());
            book.setSourceName(sourceType);
            book.setSourceId(filePath);
            // The book id comes from the source path's MD5 (32 hex digits), so importing the same
            // path again gives the same bookId.
            String bookId = SourceType.FILE.name() + "-" + book.getSourceName() + "-" +  ByteString.of(book.getSourceId().getBytes()).md5().hex();
            book.setBookId(bookId);
            book.setIntro("");
            book.setCover("");
            book.setCategoryName("TXT");
            book.setAuthor("本地文件");
            book.setSerialStatus(BookStatus.WRITE_OVER.name());
            // Times are stored in seconds.
            book.setGmtCreateTime(System.currentTimeMillis() / 1000);
            book.setGmtUpdateTime(System.currentTimeMillis() / 1000);
            book.setScore(500);
            book.setReaderCount(0);
            book.setReaderFollow(0);
            book.setCopyright("本地文件");
            book.setCopyDeadline(-1L);
            book.setTagListStr("");
            book.setGender(Gender.OTHER.name());
            String encoding = encodings[selectedEncoding];
            List<String> allLines = new ArrayList<>();
            InputStream inputStream = null;
            try {
                inputStream = new ByteArrayInputStream(fileBytes);
                // An encoding name the platform does not know makes InputStreamReader throw, and
                // the error handler below receives it.
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, encoding));
                String line;
                List<String> lines = new ArrayList<>();
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
                allLines.addAll(lines);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }


            // Each line is trimmed, stripped of every '*' and ideographic space (U+3000), and
            // dropped if nothing is left, so blank lines never reach the chapters.
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < allLines.size(); i++) {
                String trimmed = allLines.get(i).trim();
                if (trimmed != null) {
                    trimmed = trimmed.replaceAll("\\*", "").trim();
                    trimmed = trimmed.replaceAll("\u3000", "");
                    if (TextUtils.isEmpty(trimmed) == false) {
                        lines.add(trimmed);
                    }
                }
            }

            List<List<String>> chapters = new ArrayList<>();//切分后的章节
            List<String> currentLines = new ArrayList<>();//每个章节的内容
            // Matches 第, then the shortest run of digits, spaces or Chinese numerals, then 章, 回 or
            // 篇, e.g. 第12章 or 第三回.
            Pattern pattern = Pattern.compile("[\u7b2c][0-9 一二三四五六七八九零十百千万]+?[章回篇]");
            int len = 0;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // len sums the cleaned line lengths and later sets how many chapters are expected.
                len = len + line.length();
                //以“第xxx章、回或篇”切分，则将之前的内容分为一章
                Matcher matcher = pattern.matcher(line);
                // A heading must start within the first four characters of its line; the lines
                // gathered so far close one group and the heading opens the next. A heading on the
                // first line adds an empty group, later skipped but still counted in
                // chapters.size().
                if (matcher.find() && matcher.start() < 4) {
                    chapters.add(currentLines);
                    currentLines = new ArrayList<>();
                }
                currentLines.add(line);
            }
            if (currentLines.size() > 0) {
                chapters.add(currentLines);//将小说的最后一章添加进去
            }

            /**
             * 按照规则判断没有成功，再按照个数来
             */
            int targetSize = len / (20000);//根据计算得出应该生成的章节数目
            // Example: 100,000 characters expect 5 chapters, and any file expects at least 4;
            // fewer heading groups than that discards the heading split.
            targetSize = Math.max(targetSize, 4);
            if (chapters.size() < targetSize) {
                chapters.clear();
                currentLines = new ArrayList<>();
                int chapterLength = 0;//记录本个章节的长度
                // Fallback: lines gather until their total length exceeds 5000 characters, so
                // every chunk but the last is over 5000; two lines of 3000 close a chunk at 6000.
                for (int i = 0; i < lines.size(); i++) {
                    currentLines.add(lines.get(i));
                    chapterLength = chapterLength + lines.get(i).length();
                    if (chapterLength > 5000) {
                        chapters.add(currentLines);
                        currentLines = new ArrayList<>();
                        chapterLength = 0;
                    }
                }
                // The remainder after the last cut becomes the final chapter.
                if (chapterLength > 0) {
                    chapters.add(currentLines);
                }
            }

            HashMap<Chapter, ChapterContent> map = new HashMap<>();
            for (int i = 0; i < chapters.size(); i++) {
                List<String> chapterLines = chapters.get(i);
                // Empty groups, such as the one before a leading heading, are skipped.
                if (chapterLines.size() != 0) {
                    String s = null;
                    String body = null;
                    String firstLine = chapterLines.get(0);
                    // A first line under 20 characters in a chapter with more lines is taken as a
                    // heading and left out of the body; otherwise the body keeps it. Example: 第一章
                    // (3 characters) followed by text gives a body starting at the second line.
                    int start = (firstLine.length() < 20 && chapterLines.size() > 1) ? 1 : 0;
                    s = chapterLines.size() <= start ? "" : TextUtils.join("\n", chapterLines.subList(start, chapterLines.size()));
                    body = s;
                    Chapter chapter = new Chapter();
                    s = firstLine;
                    chapter.setBookId(book.getBookId());
                    // Order is the number of chapters already in the map, giving 0, 1, 2 in split
                    // order.
                    chapter.setChapterOrder(map.size());
                    chapter.setGmtCreateTime(System.currentTimeMillis() / 1000);
                    chapter.setGmtUpdateTime(System.currentTimeMillis() / 1000);
                    chapter.setPrice(0);
                    chapter.setVip(0);
                    chapter.setSourceId(book.getSourceId());
                    int lastIndex = s.length();
                    lastIndex = Math.min(20, lastIndex);
                    // The title is the first line cut to at most 20 characters; the subtitle keeps
                    // it whole.
                    s = s.substring(0, lastIndex);
                    chapter.setTitle(s);
                    chapter.setSubTitle(firstLine);

                    ChapterContent chapterContent = new ChapterContent();
                    chapterContent.setChapterOrder(chapter.getChapterOrder());
                    chapterContent.setBookId(chapter.getBookId());
                    chapterContent.setBodyText(body);
                    map.put(chapter, chapterContent);
                }
            }
            book.setChapterCount(map.size());
            // SaveBookChaptersTask stores the book and all chapters inside one greenDAO
            // transaction through callInTx.
            int count = ReaderStore.daoSession.callInTx(new SaveBookChaptersTask(book, map)).intValue();
            emitter.onNext(book);
            emitter.onComplete();
        }).subscribeOn(ioScheduler).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Runs on the click's thread as the import starts; the disabled button takes
                    // no second tap while this import runs.
                    vSureButton.setEnabled(false);
                    vSureButton.setText("正在导入");
                    if (listener != null) {
                        listener.onReset();
                    }
                })
                .subscribe(book -> {
                    if (listener != null) {
                        listener.onBookImported(book);
                    }
                    vSureButton.setEnabled(true);
                    vSureButton.setText("确定");
                    // After the listener is told and the button restored, the reader opens on the
                    // saved book.
                    ReadActivity.start(getActivity(), book);
                }, throwable -> {
                    if (listener != null) {
                        // Any failure, such as an unknown charset or a failed save, reaches the
                        // host as a null book.
                        listener.onBookImported(null);
                    }
                    vSureButton.setEnabled(true);
                    vSureButton.setText("确定");
                    throwable.printStackTrace();
                });
    };


    public class EncodingAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return encodings.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            EncodingViewHolder encodingHolder = (EncodingViewHolder) holder;
            // With no bytes read every row stays blank.
            if (headBytes == null) return;
            String s = encodings[position];
            String msg = null;
            try {
                // The preview is only the head decoded with this row's charset, not the whole
                // file.
                s = new String(headBytes, s);
            } catch (UnsupportedEncodingException e) {
                msg = "当前系统不支持此编码";
                s = "";
                e.printStackTrace();
            }
            if (headBytes == null) {
                msg = "文件读取失败";
                s = "";
            }
            encodingHolder.encodingNameView.setText(encodings[position]);
            // hasError makes the row ignore taps, so a charset the device lacks cannot become
            // selected.
            encodingHolder.hasError = msg != null;
            encodingHolder.resultView.setText(msg != null ? msg : s);
            // The selected row is marked by selected state and, when the row is a card, a tinted
            // background; other cards are white.
            encodingHolder.itemView.setSelected(encodingHolder.getAdapterPosition() == selectedEncoding);
            if (encodingHolder.itemView instanceof CardView) {
                ((CardView) encodingHolder.itemView).setCardBackgroundColor(encodingHolder.getAdapterPosition() == selectedEncoding ? 0xFFEEDDDD : Color.WHITE);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_encode_list, parent, false);
            return new EncodingViewHolder(view);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks stop reaching the activity once detached.
        listener = null;
        // An import still running when the screen goes away delivers nothing to it.
        if (importDisposable != null && !importDisposable.isDisposed()) {
            importDisposable.dispose();
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // Removes only this fragment and returns true so the back press is consumed here.
        tx.remove(this).commit();
        return true;
    }

    /**
     * 导入流程监听接口
     */
    public interface ImportCallback {
        /**
         * 导入结束
         *
         * @param book 导入的书籍，失败时为null
         */
        void onBookImported(Book book);

        /**
         * 设置文件名称
         *
         * @param fileName 文件名称
         */
        void setFileName(String fileName);

        /**
         * Called when an import starts, before the file is decoded.
         */
        void onReset();
    }

    public class EncodingViewHolder extends RecyclerView.ViewHolder {

        public TextView encodingNameView;
        public TextView resultView;

        /**
         * Set on each bind; true when this row's charset could not decode the head.
         */
        public boolean hasError = false;

        public EncodingViewHolder(@NonNull View itemView) {
            super(itemView);
            encodingNameView = itemView.findViewById(R.id.encode_name);
            resultView = itemView.findViewById(R.id.encode_result_txt);
            itemView.setOnClickListener(itemClickListener);
        }

        public View.OnClickListener itemClickListener = v -> {
            // Encodings this device cannot decode are shown with a message and cannot be selected;
            // a tap while the list relays out (no adapter position) is ignored.
            if (hasError || getAdapterPosition() == RecyclerView.NO_POSITION) return; //出错时，不能选择
            // Redraws every row so the previous selection loses its highlight.
            selectedEncoding = getAdapterPosition();
            vEncodeList.getAdapter().notifyDataSetChanged();
        };

    }

}
