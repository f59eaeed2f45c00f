/*
 * Builds Retrofit clients for the book server and the TTS start-data service, and joins their
 * answers with the local tables reached through ReaderStore.daoSession. getInstance keeps one
 * repository per pair of base URLs and reads both settings again on every call. The reactive
 * methods run their requests and database writes on the io scheduler and deliver results on the
 * main thread. Book lists from the server pass through mapBooks and then saveBooks, so the
 * returned Book objects have been written to BOOK. Chapter lists and chapter texts are read from
 * the server or the local tables and written back.
 */
package app.core.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.valvorio.reader.tsdq.bo.AudioCache;
import com.valvorio.reader.tsdq.bo.BackMusic;
import com.valvorio.reader.tsdq.bo.BookDto;
import com.valvorio.reader.tsdq.bo.PagingData;
import com.valvorio.reader.tsdq.bo.RepoChannelList;
import com.valvorio.reader.tsdq.bo.ResultV2;
import com.valvorio.reader.tsdq.bo.RltWrapper;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.bo.UpdateInfo;
import com.valvorio.reader.tsdq.bo.VersionRes;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.bo.webimport.rule.WebBookMatcher;
import com.valvorio.reader.tsdq.bo.webimport.rule.WebBookPicker;
import com.valvorio.reader.tsdq.db.entity.Book;
import com.valvorio.reader.tsdq.db.entity.BookCategory;
import com.valvorio.reader.tsdq.db.entity.BookCategoryDao;
import com.valvorio.reader.tsdq.db.entity.BookDao;
import com.valvorio.reader.tsdq.db.entity.BookRecord;
import com.valvorio.reader.tsdq.db.entity.BookRecordDao;
import com.valvorio.reader.tsdq.db.entity.Chapter;
import com.valvorio.reader.tsdq.db.entity.ChapterContent;
import com.valvorio.reader.tsdq.db.entity.ChapterContentDao;
import com.valvorio.reader.tsdq.db.entity.ChapterDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.model.BookStatus;
import app.model.Gender;
import app.model.SourceType;
import app.store.db.ReaderStore;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * The app's gateway to its book server and to the local book data. The server's base URL is a
 * setting: {@link #DEFAULT_BASE_URL} unless prefs key {@link #PREF_BASE_URL} holds another one
 * (the TTS start-data service likewise with {@link #PREF_TTS_BASE_URL}). Books fetched from the
 * server are stored in BOOK, chapter lists in CHAPTER and chapter texts in CHAPTER_CONTENT.
 */
public class BookRepository {

    /**
     * Used when prefs are not ready yet or hold no value under PREF_BASE_URL; Retrofit rejects a
     * base URL whose path does not end in '/', so any value stored under that key must end in '/'
     * too.
     */
    public static final String DEFAULT_BASE_URL = "https://www.book-api.example/";
    /**
     * Read on every getInstance call: storing a new value here makes the next call build a new
     * repository.
     */
    public static final String PREF_BASE_URL = "book_server_base_url";
    /**
     * Base URL of TtsService only; the other services use the book server's base URL.
     */
    public static final String DEFAULT_TTS_BASE_URL = "https://www.tts-api.example/";
    /**
     * Compared together with PREF_BASE_URL in getInstance, so changing either one rebuilds the
     * whole repository.
     */
    public static final String PREF_TTS_BASE_URL = "tts_server_base_url";

    /** Web-import rules and the audio cache of a chapter. */
    public interface BookApi {
        @GET("api/rule/version")
        Single<VersionRes<List<WebBookMatcher>>> getVersion(@Query("time") long timeVersion);

        @GET("api/rule/picker")
        Single<WebBookPicker> fetchRules(@Query("host") String host);

        /**
         * The chapter order is sent as query parameter "chapter".
         */
        @GET("api/tts/audioCache")
        Single<RltWrapper<AudioCache>> fetchAudioCache(@Query("sourceType") String sourceType,
                                                      @Query("sourceName") String sourceName,
                                                      @Query("bookId") String bookId,
                                                      @Query("chapter") int chapterOrder,
                                                      @Query("voiceCode") String voiceCode);
    }

    /** Books, categories, chapters and update info. */
    public interface BookService {
        /**
         * The answer keeps its books in getModel().getContent(), which convert and saveSearch
         * unwrap.
         */
        @GET("api/book/search")
        Observable<ResultV2<PagingData<BookDto>>> search(@Query("keyword") String keyword);

        /**
         * A Call rather than an Rx type, because prepare runs it synchronously with execute().
         */
        @GET("api/category/list")
        Call<RltWrapper<List<BookCategory>>> listCategories();

        @GET("api/app/update")
        Observable<RltWrapper<UpdateInfo>> checkUpdate(@Query("versionCode") long versionCode);

        @GET("api/book/recommend")
        Observable<RltWrapper<List<BookDto>>> recommend();

        @GET("api/book/hot")
        Observable<RltWrapper<List<BookDto>>> hot();

        /**
         * ids is the comma-joined list that loadBooks builds.
         */
        @GET("api/book/list")
        Single<RltWrapper<List<BookDto>>> listBooks(@Query("ids") String ids);

        /**
         * The filters are boxed or String types so that they can be null; Retrofit leaves out a
         * query parameter whose value is null.
         */
        @GET("api/book/query")
        Single<RltWrapper<PagingData<BookDto>>> queryBooks(@Query("page") int page,
                                                          @Query("pageSize") int pageSize,
                                                          @Query("gender") String gender,
                                                          @Query("categoryId") Integer categoryId,
                                                          @Query("keyword") String keyword,
                                                          @Query("status") String status,
                                                          @Query("minWordCount") Integer minWordCount,
                                                          @Query("sort") String sort);

        @GET("api/book/detail")
        Single<RltWrapper<BookDto>> getBookDetail(@Query("id") String id);

        @GET("api/book/chapters")
        Single<RltWrapper<List<Chapter>>> getChapterList(@Query("bookId") String bookId);

        @GET("api/book/content")
        Single<RltWrapper<ChapterContent>> getChapterContent(@Query("bookId") String bookId,
                                                            @Query("chapterOrder") int chapterOrder);
    }

    public interface MusicApi {
        /** msg of the answer is the next timestamp to send. */
        @GET("api/music/list")
        Call<RltWrapper<List<BackMusic>>> listBgMusic(@Query("lastTime") long lastTime);
    }

    public interface SpeakerApi {
        @GET("api/speaker/list")
        Call<RltWrapper<List<Speaker>>> listSpeakers(@Query("appId") String appId);
    }

    /** Start data of a TTS vendor session, a raw JSON body (not wrapped). */
    public interface TtsService {
        /**
         * These headers go with every start-data request; the caller gets the unparsed
         * ResponseBody and must read or close it, as OkHttp requires.
         */
        @Headers({"pName: com.valvorio.reader.mfxszsdq", "vCode: 26"})
        @GET("api/tts/v2/start")
        Single<ResponseBody> getStartData(@Query("voiceCode") String voiceCode);
    }

    public interface ContentService {
        /**
         * The data stays an untyped JsonArray for the caller to parse.
         */
        @GET("api/channel/content")
        Call<RltWrapper<JsonArray>> getChannelContent(@Query("name") String channelName,
                                                      @Query("publishTime") long publishTime);
    }

    public interface ChannelService {
        @GET("api/channel/list")
        Observable<RltWrapper<RepoChannelList>> getChannelList(@Query("publishTime") long publishTime);
    }

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static BookRepository instance;

    /**
     * The URLs this instance was built with; getInstance compares them with the current settings.
     */
    public final String baseUrl;
    public final String ttsBaseUrl;

    public final BookApi api;
    public final BookService service;
    public final MusicApi musicApi;
    public final SpeakerApi speakerApi;
    public final TtsService ttsService;
    public final ContentService contentService;
    public final ChannelService channelService;

    /**
     * The repository is rebuilt when the base URL settings have changed since it was built.
     */
    public static synchronized BookRepository getInstance() {
        // Settings are read again on every call, so a change takes effect at the next call without
        // a restart.
        String base = setting(PREF_BASE_URL, DEFAULT_BASE_URL);
        String ttsBase = setting(PREF_TTS_BASE_URL, DEFAULT_TTS_BASE_URL);
        // Example: after PREF_BASE_URL changes from the default to another address, equals fails
        // and a new instance is built; callers still holding the old instance keep talking to the
        // old address.
        if (instance == null || !instance.baseUrl.equals(base) || !instance.ttsBaseUrl.equals(ttsBase)) {
            instance = new BookRepository(base, ttsBase);
        }
        return instance;
    }

    /**
     * Before ReaderStore.prefs is set, the defaults are returned without touching the store.
     */
    private static String setting(String key, String defaultValue) {
        if (ReaderStore.prefs == null) return defaultValue;
        return ReaderStore.getString(key, defaultValue);
    }

    private BookRepository(String baseUrl, String ttsBaseUrl) {
        this.baseUrl = baseUrl;
        this.ttsBaseUrl = ttsBaseUrl;
        // Each rebuild makes its own OkHttpClient; nothing is shared with the instance it
        // replaces.
        OkHttpClient client = new OkHttpClient();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The callback executor posts to the main looper, so enqueue callbacks of the
        // Call-returning methods run on the main thread; the Rx-returning methods follow their own
        // subscribeOn and observeOn.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // The services below share this one Retrofit, its client and its converters.
        api = retrofit.create(BookApi.class);
        service = retrofit.create(BookService.class);
        musicApi = retrofit.create(MusicApi.class);
        speakerApi = retrofit.create(SpeakerApi.class);
        contentService = retrofit.create(ContentService.class);
        channelService = retrofit.create(ChannelService.class);
        // newBuilder keeps the client, converters, call adapters and executor and changes only the
        // base URL.
        ttsService = retrofit.newBuilder().baseUrl(ttsBaseUrl).build().create(TtsService.class);
    }

    /**
     * Synchronous: replaces the BOOK_CATEGORY rows with the server's categories. A failed request
     * leaves the stored categories as they are.
     */
    public void prepare() {
        // execute() blocks, so prepare must be called off the main thread, where Android forbids
        // network access.
        try {
            Response<RltWrapper<List<BookCategory>>> response = service.listCategories().execute();
            RltWrapper<List<BookCategory>> body = response.body();
            // A non-zero code or missing data returns early and keeps the stored categories as
            // they are.
            if (body == null || body.getCode() != 0 || body.getData() == null) return;
            BookCategoryDao dao = ReaderStore.daoSession.getBookCategoryDao();
            // Delete and insert share one transaction, so a reader never sees an empty table and a
            // failing insert also undoes the delete.
            ReaderStore.daoSession.runInTx(() -> {
                dao.deleteAll();
                dao.insertInTx(body.getData());
            });
        } catch (IOException ignore) {
            // offline: the categories stored last time stay
        }
    }

    /** The update check run at start-up. */
    public Observable<UpdateInfo> load() {
        return checkUpdate();
    }

    /** Update info for this app version; nothing is emitted when the server can't be reached. */
    public Observable<UpdateInfo> checkUpdate() {
        // Stays 0 when the package info cannot be read, and 0 is then sent to the server.
        long versionCode = 0;
        try {
            versionCode = ReaderStore.app.getPackageManager()
                    .getPackageInfo(ReaderStore.app.getPackageName(), 0).versionCode;
        } catch (Exception ignore) {
        }
        // The filter drops answers with a non-zero code or no data, and onErrorResumeNext turns a
        // failed request into a completion with no item, so subscribers get onComplete without
        // onNext in both cases.
        return service.checkUpdate(versionCode)
                .subscribeOn(Schedulers.io())
                .filter(rsp -> rsp.getCode() == 0 && rsp.getData() != null)
                .map(RltWrapper::getData)
                .onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The shelf's recommended books. */
    public Observable<List<Book>> fetchShelfData() {
        return books(service.recommend());
    }

    /** Hot-search books. */
    public Observable<List<Book>> hot() {
        return books(service.hot());
    }

    /**
     * The map, including the writes to BOOK, runs on the io thread; null data maps to an empty
     * list, and any error completes the stream with no item.
     */
    private Observable<List<Book>> books(Observable<RltWrapper<List<BookDto>>> call) {
        return call.subscribeOn(Schedulers.io())
                .map(rsp -> saveBooks(mapBooks(rsp.getData())))
                .onErrorResumeNext(Observable.empty())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Books by numeric id, in the order of the ids. */
    public Single<List<Book>> loadBooks(List<Integer> ids) {
        // Example: ids [3, 17, 42] become "3,17,42"; an empty list sends an empty ids parameter.
        StringBuilder joined = new StringBuilder();
        for (Integer id : ids) {
            if (joined.length() > 0) joined.append(',');
            joined.append(id);
        }
        // There is no error fallback here, so a failed request reaches the subscriber's onError.
        return service.listBooks(joined.toString())
                .subscribeOn(Schedulers.io())
                .map(rsp -> saveBooks(mapBooks(rsp.getData())))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One page (0-based) of books. Null filters are left out: categoryId, keyword (a category tag),
     * status and minWordCount; sort is "readerFollow" or "score" (descending). A failed request
     * gives an empty page.
     */
    public Single<List<Book>> getCategoryBooks(int page, int pageSize, Gender gender, Integer categoryId,
                                               String keyword, BookStatus status, Integer minWordCount,
                                               String sort) {
        // Enums are sent by their constant name. Example: page 0, pageSize 20, gender null and
        // status null send only page, pageSize and the non-null filters.
        return service.queryBooks(page, pageSize, gender == null ? null : gender.name(), categoryId,
                        keyword, status == null ? null : status.name(), minWordCount, sort)
                .subscribeOn(Schedulers.io())
                .map(rsp -> saveBooks(mapBooks(rsp.getData() == null ? null : rsp.getData().getContent())))
                .onErrorReturnItem(new ArrayList<>())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Book> getBookDetail(String id) {
        return service.getBookDetail(id)
                .subscribeOn(Schedulers.io())
                .map(rsp -> {
                    // saveBooks works on lists, so the single book is wrapped in one; the book it
                    // returns carries the row key of an existing BOOK row with the same bookId.
                    List<Book> books = new ArrayList<>();
                    books.add(rsp.getData().map());
                    return saveBooks(books).get(0);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Chapters of a server book come from the server and are stored; when it can't be reached, and
     * for other books, they come from CHAPTER.
     */
    public Single<List<Chapter>> getChapterList(Book book) {
        // fromCallable is lazy, so the CHAPTER query runs only if this Single is subscribed,
        // either directly or as the fallback.
        Single<List<Chapter>> local = Single.fromCallable(() -> localChapters(book.getBookId()));
        Single<List<Chapter>> chapters;
        // The source type is compared with the enum constant's name, as stored on the book.
        if (SourceType.REPO.name().equals(book.getSourceType())) {
            // onErrorResumeNext swaps in the stored chapters when the request or the writes fail.
            chapters = service.getChapterList(book.getBookId())
                    .map(rsp -> {
                        List<Chapter> list = rsp.getData();
                        ChapterDao dao = ReaderStore.daoSession.getChapterDao();
                        ReaderStore.daoSession.runInTx(() -> {
                            for (Chapter chapter : list) {
                                // Looks up the stored row with the same bookId and chapterOrder so
                                // that its key can be reused.
                                Chapter old = dao.queryBuilder()
                                        .where(ChapterDao.Properties.BookId.eq(chapter.getBookId()),
                                                ChapterDao.Properties.ChapterOrder.eq(chapter.getChapterOrder()))
                                        .unique();
                                // With the old key, insertOrReplace overwrites that row instead of
                                // adding a duplicate; a null key inserts a new row.
                                chapter.setNonSenseId(old == null ? null : old.getNonSenseId());
                                dao.insertOrReplace(chapter);
                            }
                        });
                        return list;
                    })
                    .onErrorResumeNext(local);
        } else {
            chapters = local;
        }
        // subscribeOn applies to both branches, so the request, the writes and the fallback query
        // all run on the io thread.
        return chapters.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static List<Chapter> localChapters(String bookId) {
        // Ordered by chapterOrder ascending, the same order getChapterContent uses as the chapter
        // key.
        return ReaderStore.daoSession.getChapterDao().queryBuilder()
                .where(ChapterDao.Properties.BookId.eq(bookId))
                .orderAsc(ChapterDao.Properties.ChapterOrder)
                .list();
    }

    /** The text of a chapter: from CHAPTER_CONTENT when stored there, else from the server, then stored. */
    public Single<ChapterContent> getChapterContent(Book book, Chapter chapter) {
        // The whole callable runs on the io thread, which is why blockingGet can wait for the
        // request inside it.
        return Single.fromCallable(() -> {
                    ChapterContent stored = ReaderStore.daoSession.getChapterContentDao().queryBuilder()
                            .where(ChapterContentDao.Properties.BookId.eq(book.getBookId()),
                                    ChapterContentDao.Properties.ChapterOrder.eq(chapter.getChapterOrder()))
                            .unique();
                    // Stored content is returned without a request, so once a chapter is in
                    // CHAPTER_CONTENT it is not fetched again.
                    if (stored != null) return stored;
                    // On a network error blockingGet throws and the Single fails;
                    // ChapterDownloadTask counts such a chapter as failed.
                    RltWrapper<ChapterContent> rsp = service.getChapterContent(book.getBookId(), chapter.getChapterOrder())
                            .blockingGet();
                    ChapterContent content = rsp.getData();
                    // No stored row matched above, so the key is cleared and the insert gets a new
                    // key from the database.
                    content.setNonSenseId(null);
                    ReaderStore.daoSession.getChapterContentDao().insertOrReplace(content);
                    return content;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The web page part kept in the book's record, or null. */
    public NetBookPart getNetBookPart(Book book) {
        // The book's record is found by bookId alone.
        BookRecord record = ReaderStore.daoSession.getBookRecordDao().queryBuilder()
                .where(BookRecordDao.Properties.BookId.eq(book.getBookId()))
                .unique();
        if (record == null || record.getJsonExtra() == null) return null;
        // jsonExtra holds the web page part as JSON, parsed with a new Gson on each call.
        return new Gson().fromJson(record.getJsonExtra(), NetBookPart.class);
    }

    /** Stores the books a search for keyword found; the answer is passed on unchanged. */
    public static ResultV2<PagingData<BookDto>> saveSearch(String keyword, ResultV2<PagingData<BookDto>> rsp) {
        // Static and synchronous, so it can sit in a map of the search stream; the writes run on
        // the thread that calls it.
        saveBooks(convert(rsp));
        return rsp;
    }

    public static List<Book> convert(ResultV2<PagingData<BookDto>> rsp) {
        // A null response or a null model gives an empty list instead of an error.
        if (rsp == null || rsp.getModel() == null) return new ArrayList<>();
        return mapBooks(rsp.getModel().getContent());
    }

    public static RepoChannelList mapChannelList(RltWrapper<RepoChannelList> rsp) {
        return rsp.getData();
    }

    private static List<Book> mapBooks(List<BookDto> dtos) {
        List<Book> books = new ArrayList<>();
        // Null gives an empty list; otherwise the order of the dtos is kept.
        if (dtos == null) return books;
        for (BookDto dto : dtos) {
            books.add(dto.map());
        }
        return books;
    }

    /** Inserts or updates the books in BOOK, keeping the row of a book that is there already. */
    private static List<Book> saveBooks(List<Book> books) {
        // Example: a book with bookId "b1" stored under row key 7 gets key 7 and is replaced in
        // place; a new bookId gets a null key and a new row.
        BookDao dao = ReaderStore.daoSession.getBookDao();
        // All lookups and writes share one transaction; the same Book objects are returned, now
        // carrying their keys.
        ReaderStore.daoSession.runInTx(() -> {
            for (Book book : books) {
                Book old = dao.queryBuilder().where(BookDao.Properties.BookId.eq(book.getBookId())).unique();
                book.setNonSenseId(old == null ? null : old.getNonSenseId());
                dao.insertOrReplace(book);
            }
        });
        return books;
    }
}
