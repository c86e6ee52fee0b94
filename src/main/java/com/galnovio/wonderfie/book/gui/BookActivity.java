/*
 * Shows one stored book as a page-flipping view and handles its editing, saving to the gallery,
 * uploading and sharing. initView loads the book from the intent extras. It downloads the book
 * first when it has a number but is not yet downloaded, and then initBookView starts the page
 * view. Taps on a page are converted to layer coordinates and matched against the book's layers to
 * open article or image screens. Sharing needs a login and an uploaded book, so shareBook may turn
 * into checkAndUpload, and the upload listener calls shareBook again once the upload succeeds.
 * Uploading pauses the download manager and downloading pauses the sync manager; stopUpload and
 * stopDownload resume them.
 */
package com.galnovio.wonderfie.book.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.analytics.DeviceFeatures;
import com.galnovio.wonderfie.analytics.NetworkState;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.book.service.BookDownloadManager;
import com.galnovio.wonderfie.book.service.BookSyncManager;
import com.galnovio.wonderfie.book.service.BookUploadManager;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.store.LocalBookSource;
import com.galnovio.wonderfie.book.store.ResourceStore;
import com.galnovio.wonderfie.book.task.BookTaskRunner;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.task.TaskCallback;
import com.galnovio.wonderfie.task.TaskParams;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.dialog.NoticePrompt;
import com.galnovio.wonderfie.dialog.PopupMenuDialog;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.LoginFeatures;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;
import com.galnovio.wonderfie.member.gui.MemberReadLoginSelectActivity;
import com.galnovio.wonderfie.member.share.ShareHelper;
import com.galnovio.wonderfie.source.mag.LayerExtraArticle;
import com.galnovio.wonderfie.source.mag.LayerExtraImage;
import com.galnovio.wonderfie.source.mag.MagDetailLayer;
import com.galnovio.wonderfie.view.bookview.BookView;
import com.galnovio.wonderfiebook.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookActivity extends MemberLoginBaseActivity implements View.OnClickListener {

    /**
     * The book is reloaded from the store in several places (sharing, the overflow menu, the
     * upload broadcast) and set to null on a finishing destroy.
     */
    MyBook book;
    String title;
    /**
     * Page image list taken from the book. Its indexes match page view positions and the keys of
     * layerMap.
     */
    JSONArray pages;
    View menuPanel;
    String shareContent;
    /**
     * Request code for the page editor; onActivityResult applies edit results only for this code.
     */
    static int editRequestCode = 14913;
    /**
     * Start page from the intent's position extra; 0 when that extra is absent.
     */
    private int defaultPos = 0;
    /**
     * Page now shown. It is used to look up tap layers and is passed to the page editor.
     */
    int currentPos = 0;
    /**
     * Lets onResume skip its first call, because initBookView already starts the page view.
     */
    boolean firstResume = true;
    /**
     * Set from the toShare and toReupload extras and acted on only once the page view has started.
     */
    private boolean shouldShare;
    private boolean shouldReupload;
    private ShareHelper shareHelper;
    /**
     * Each flag records that a manager was paused, so stopUpload and stopDownload resume it at
     * most once.
     */
    private boolean uploading = false;
    private boolean downloading = false;
    private BookView bookView;
    private ProgressBar progressBar;
    private BookTaskRunner bookLoader;
    private BookQuery bookStore;
    /**
     * Layers per page, keyed by page index as a string. Parsed on the first tap and cleared after
     * a page edit.
     */
    private Map<String, List<MagDetailLayer>> layerMap;
    /**
     * Converts touch pixels into the 640-unit-wide layer space; computed from the page view's
     * size.
     */
    private float pageScale;
    private int pageWidth;
    private int pageOffsetY;
    private BookBottomFragment bottomFragment;

    /**
     * progressBar is null-checked because only startUpload looks it up; the other view is hidden
     * either way.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        findViewById(R.c.bb).setVisibility(View.GONE);
    }

    /**
     * The bar is looked up and its click handler registered only on the first upload. The download
     * manager stays paused while the upload runs, and stopUpload resumes it.
     */
    private void startUpload() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.c.bi);
            findViewById(R.c.U).setOnClickListener(this);
        }
        showProgress();
        if (book != null) {
            uploading = true;
            BookDownloadManager.getInstance().pause();
            BookUploadManager.getInstance().upload(book, createUploadListener());
        }
    }

    /**
     * The callback is moved onto the UI thread and ignored once the activity is finishing.
     * msg.arg1 holds the progress and msg.obj the TaskResult; a missing or failed result opens a
     * retry dialog.
     */
    private ActionCallback createUploadListener() {
        return new ActionCallback() {
            @Override
            public final void onAction(final Message msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (!isFinishing()) {
                            final int progress = msg.arg1;
                            TaskResult result = (TaskResult) msg.obj;
                            if ((result != null) && !result.isError()) {
                                // Exactly 100 means done. The bottom panel is refreshed if needed,
                                // downloads resume, the progress is hidden and sharing continues,
                                // and shareBook now finds the book uploaded.
                                if (progress == 100) {
                                    if (!bottomFragment.isRefreshed()) {
                                        bottomFragment.updateBook(book);
                                    }
                                    stopUpload();
                                    hideProgress();
                                    Toast.makeText(getApplicationContext(), R.string.wf_book_upload_success,
                                            Toast.LENGTH_SHORT).show();
                                    shareBook();
                                } else {
                                    // Values above 100 are capped; for example 130 is shown as
                                    // 100.
                                    int value = progress > 100 ? 100 : progress;
                                    if (progressBar != null) {
                                        progressBar.setProgress(value);
                                    }
                                }
                            } else {
                                MessageDialog2 dialog = new MessageDialog2(BookActivity.this);
                                dialog.setMessage(R.string.wf_book_upload_failed);
                                dialog.setPositiveButton(android.R.string.yes, new MessageDialog2.ConfirmListener() {
                                    @Override
                                    public final void onConfirm() {
                                        if (menuPanel.getVisibility() == View.GONE) {
                                            toggleMenu();
                                        }
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);
                                        }
                                        // Retry checks the store first. If the upload did
                                        // complete, the success path runs instead of uploading
                                        // again.
                                        if (!bookStore.isUploaded(book.getSeq())) {
                                            showProgress();
                                            BookUploadManager.getInstance().upload(book, createUploadListener());
                                        } else {
                                            if (!bottomFragment.isRefreshed()) {
                                                bottomFragment.updateBook(book);
                                            }
                                            stopUpload();
                                            hideProgress();
                                            Toast.makeText(getApplicationContext(), R.string.wf_book_upload_success,
                                                    Toast.LENGTH_SHORT).show();
                                            shareBook();
                                        }
                                    }
                                });
                                dialog.setNegativeButton(android.R.string.no, new MessageDialog2.ConfirmListener() {
                                    @Override
                                    public final void onConfirm() {
                                        // Declining only resets and hides the progress display.
                                        if (progressBar != null) {
                                            progressBar.setProgress(0);
                                        }
                                        hideProgress();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                });

            }

        };
    }

    /**
     * Resumes downloads only if startUpload paused them, so a second call, or a call without an
     * upload, does nothing.
     */
    private void stopUpload() {
        if (uploading) {
            uploading = false;
            BookDownloadManager.getInstance().resume();
        }
    }

    /**
     * Counterpart to the sync pause made in initView when a download starts; does nothing unless
     * that pause happened.
     */
    final void stopDownload() {
        if (downloading) {
            downloading = false;
            BookSyncManager.getInstance().resume();
        }
    }

    /**
     * updateMenu runs when a first or last page is reached while the menu is hidden, or an inner
     * page is reached while it is shown. For example, flipping from page 0 to page 1 with the menu
     * visible calls updateMenu.
     */
    private void onPageChanged(int position) {
        currentPos = position;
        if (position != 0 && position != pages.length() - 1) {
            if (menuPanel.getVisibility() == View.VISIBLE) {
                updateMenu();
            }
        } else if (menuPanel.getVisibility() == View.GONE) {
            updateMenu();
        }
    }

    private boolean onLayerTap(MotionEvent event) {
        boolean openInternal = false;
        if (layerMap == null) {
            layerMap = new HashMap<>();
            // On a parse error the keys read so far are kept. Because the map is no longer null,
            // it is not parsed again until onActivityResult clears it.
            if (book.getLayers() != null) {
                try {
                    JSONObject json = new JSONObject(book.getLayers());
                    Iterator<String> keys = json.keys();
                    String key;
                    while (keys.hasNext()) {
                        key = keys.next();
                        layerMap.put(key, MagDetailLayer.parseList(json.getJSONArray(key)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //计算缩放系数
        if (pageWidth == 0) {
            // Done only while pageWidth is still 0, so a page view that reports width 0 is
            // measured again on the next tap.
            pageWidth = bookView.getPageWidth();
            pageOffsetY = bookView.getPageHeight() / 2;
            pageScale = pageWidth / 640f;
        }
        // Worked example: a 1080-pixel page gives pageScale 1080/640 = 1.6875, and a page height
        // of 1620 gives pageOffsetY 810. A tap at (540, 810) then maps to (320, 480), so the
        // vertical centre of the page lands on y 480 in layer units.
        float touchX = event.getX() / pageScale;
        float touchY = (event.getY() - pageOffsetY) / pageScale + 480;
        // Only the current page's layers are checked; a page with no entry gives null and nothing
        // opens.
        List<MagDetailLayer> layers = layerMap.get(String.valueOf(currentPos));
        if (layers != null) {
            for (MagDetailLayer layer : layers) { //检查是否在层的范围内
                // Bounds include every edge. The loop stops at the first layer that contains the
                // point, even when that layer opens nothing.
                if ((layer.getX() <= touchX) && ((layer.getX() + layer.getWidth()) >= touchX)
                        && (layer.getY() <= touchY) && ((layer.getY() + layer.getHeight()) >= touchY)) {
                    //打开article层
                    if ("article".equals(layer.getType())) {
                        LayerExtraArticle extra = LayerExtraArticle.parse(layer.getExtra());
                        // Only an article with a non-empty URL opens, and it is the only case that
                        // reports the tap as handled.
                        if (!TextUtils.isEmpty(extra.getUrl())) {
                            ActivityArgs args = new ActivityArgs();
                            args.setExtras(ArticleDetailActivity.createExtras(extra));
                            openActivity(args, ArticleDetailActivity.class);
                            overridePendingTransition(R.a.l, R.a.i);
                            openInternal = true;
                        }
                    } else if ("image".equals(layer.getType())) { //打开图片层
                        LayerExtraImage extra = LayerExtraImage.parse(layer.getExtra());
                        String path = extra.getPath();
                        // A path that is neither an existing file nor a network URL is looked up
                        // in the book's resource map under the original path, and then in
                        // ResourceStore. The image screen opens only if one of these gives a file
                        // or a URL.
                        if (!(new File(path).isFile()) && !URLUtil.isNetworkUrl(path)) {
                            JSONObject json = book.getResourceMap();
                            if (json != null) {
                                path = DensityUtil.optString(json, extra.getPath(), extra.getPath());
                            }
                            if (!(new File(path).isFile()) && !URLUtil.isNetworkUrl(path)) {
                                path = ResourceStore.getInstance().getLocalPath(extra.getPath());
                            }
                        }
                        if ((new File(path).isFile()) || URLUtil.isNetworkUrl(path)) {
                            ActivityArgs args = new ActivityArgs();
                            Bundle bundle = new Bundle();
                            bundle.putString("path", path);
                            args.setExtras(bundle);
                            openActivity(args, ImageDetailActivity.class);
                            overridePendingTransition(R.a.l, R.a.i);
                        }
                    }
                    break;
                }
            }
        }
        // True only when an article screen was opened; this becomes the return value of the page
        // view's tap listener.
        return openInternal;
    }

    /**
     * Runs the gallery save task with a cancelable loading indicator; the result is not examined
     * here.
     */
    private void saveToSystemAlbum() {
        TaskParams params = new TaskParams(book);
        params.setShowLoading(true);
        params.setCancelable(true);
        getBookLoader().execute(BookTaskRunner.SAVE_TO_GALLERY, params, new TaskCallback() {
            @Override
            public void onFinished(TaskResult result) {
            }
        });
    }

    /**
     * The title field is filled in with the cursor at its end. For a logged-out user the public
     * checkbox and one other view are hidden, but the checkbox value is still written back on
     * confirm.
     */
    private void showEditTitleDialog() {
        MessageDialog2 dialog = new MessageDialog2(this);
        View view = LayoutInflater.from(this).inflate(R.d.C, null);
        dialog.setContent(view);
        final EditText text = (EditText) view.findViewById(R.c.A);
        text.setText(title);
        text.setSelection(title.length());
        if (!MemberManager.getInstance().isLoggedIn()) {
            view.findViewById(R.c.aF).setVisibility(View.GONE);
        }
        final CheckBox box = (CheckBox) view.findViewById(R.c.v);
        box.setChecked(book.isPublic());
        if (!MemberManager.getInstance().isLoggedIn()) {
            box.setVisibility(View.GONE);
        }
        dialog.setContent(view);
        dialog.setPositiveButton(android.R.string.ok, new MessageDialog2.ConfirmListener() {
            @Override
            public final void onConfirm() {
                // A blank or whitespace-only entry keeps the old title. The public flag is applied
                // and the book synced either way.
                String newTitle = text.getText().toString().trim();
                if (!TextUtils.isEmpty(newTitle)) {
                    title = newTitle;
                    book.setTitle(newTitle);
                    ((TextView) findViewById(R.c.bE)).setText(title);
                }
                book.setPublic(box.isChecked());
                BookSyncManager.getInstance().sync(book);
            }
        });
        dialog.show();
    }

    /**
     * The CHECK_EDIT task gets the book's config, its layers and the current page. Only a
     * successful result opens the page selector, which answers through onActivityResult with
     * editRequestCode.
     */
    private void openPageEditor() {
        Bundle bundle = new Bundle();
        bundle.putString("config", book.getConfig());
        bundle.putString("layers", book.getLayers());
        bundle.putInt("curPos", currentPos);
        TaskParams params = new TaskParams(bundle);
        // The catch covers only exceptions thrown while starting the task; an error result simply
        // skips the editor.
        try {
            getBookLoader().execute(BookTaskRunner.CHECK_EDIT, params, new TaskCallback() {
                @Override
                public void onFinished(TaskResult result) {
                    if (result != null && !result.isError()) {
                        Intent intent = new Intent(BookActivity.this, BookPageSelectActivity.class);
                        intent.putExtra("bookId", book.getSeq());
                        startActivityForResult(intent, editRequestCode);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs book, pages, bookStore and bottomFragment already set by initView. It is called
     * directly or when a download reports 100. The enclosing ScrollView is told not to intercept
     * touches, so flips and taps reach the page view.
     */
    final void initBookView() {
        ((ScrollView) findViewById(R.c.bA)).requestDisallowInterceptTouchEvent(true);
        bookView = (BookView) findViewById(R.c.h);
        bookView.setVisibility(View.VISIBLE);
        String bookPath = BookQuery.getBookPath(book.getFolder());
        // The start page is set before setup and start, taken from the position extra.
        this.bookView.setStartPage(defaultPos);
        this.bookView.setup(this, pages, bookPath);
        this.bookView.setOnPageFlipListener(new BookView.PageFlipListener() {
            @Override
            public final void onPageFlip(int currentPageIndex, int previousPageIndex) {
                onPageChanged(currentPageIndex);
            }
        });
        this.bookView.setOnSingleTapUpListener(new BookView.OnSingleTapUpListener() {
            @Override
            public final boolean onTap(MotionEvent event) {
                return onLayerTap(event);
            }
        });
        bookView.start();

        // Requests carried in the intent run only after the view has started.
        if (shouldShare) {
            shareBook();
        }

        // For a reupload request, a book that is already uploaded goes straight to startShare,
        // skipping the login checks in shareBook. Otherwise the upload path calls shareBook when
        // it succeeds.
        if (shouldReupload) {
            if (!bookStore.isUploaded(book.getSeq())) {
                checkAndUpload();
            } else {
                if (!bottomFragment.isRefreshed()) {
                    bottomFragment.updateBook(book);
                }
                Toast.makeText(getApplicationContext(), R.string.wf_book_upload_success, Toast.LENGTH_SHORT)
                        .show();
                startShare();
            }
        }

    }

    /**
     * Created on first use and dropped on a finishing destroy.
     */
    final BookTaskRunner getBookLoader() {
        if (bookLoader == null) {
            bookLoader = new BookTaskRunner(this);
        }
        return bookLoader;
    }

    /**
     * toggleMenu is skipped only for a finished book whose menu is visible and whose bottom panel
     * is not GONE. An unfinished book always toggles the menu, and a finished book also toggles
     * the bottom panel.
     */
    final void updateMenu() {
        boolean isComplete = book.isFinished();
        if (!isComplete || menuPanel.getVisibility() != View.VISIBLE
                || bottomFragment.getPanel().getVisibility() != View.GONE) {
            toggleMenu();
        }
        if (isComplete && bottomFragment != null) {
            bottomFragment.toggle();
        }
    }

    /**
     * Hiding sets GONE only when the out-animation ends, so visibility checks made during the
     * animation still see VISIBLE. Showing sets VISIBLE first so the in-animation can be seen.
     */
    private void toggleMenu() {
        final int inAni = R.a.j;
        final int outAni = R.a.k;
        final View panel = menuPanel;
        if (panel != null) {
            if (panel.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(this, outAni);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        panel.setVisibility(View.GONE);
                    }
                });
                panel.startAnimation(animation);
            } else {
                panel.setVisibility(View.VISIBLE);
                panel.startAnimation(AnimationUtils.loadAnimation(this, inAni));
            }
        }
    }

    /**
     * Checks run in order. Restricted login features show a notice, and a logged-out user is
     * offered login, after which onLoginSuccess calls back here. Otherwise the book is reloaded so
     * its download and upload state is current.
     */
    private void shareBook() {
        if (LoginFeatures.isRestricted()) {
            new NoticePrompt(this).display();
        } else if (!MemberManager.getInstance().isLoggedIn()) {
            MessageDialog2 dialog = new MessageDialog2(this);
            dialog.setMessage(R.string.wf_member_unlogin_msg);
            dialog.setPositiveButton(android.R.string.ok, new MessageDialog2.ConfirmListener() {
                @Override
                public final void onConfirm() {
                    startActivity(new Intent(BookActivity.this, MemberReadLoginSelectActivity.class));
                }
            });
            dialog.show();
        } else {
            //重载本地作品信息
            int albumSeq = book.getSeq();
            // Falls back to LocalBookSource when the store has no row for the seq.
            book = bookStore.getBook(book.getSeq());
            if (book == null) {
                new LocalBookSource();
                book = LocalBookSource.load(albumSeq);
            }
            if (book != null) {
                // A book that is not downloaded is not shared. One that is not yet uploaded is
                // uploaded first, and the upload listener then calls shareBook again.
                if (!book.isDownloaded()) {
                    return;
                }
                if (!bookStore.isUploaded(book.getSeq())) {
                    checkAndUpload();
                    return;
                }
            }
            startShare();
        }
    }

    /**
     * The share text fills shareContent with the member's name and the book title, and the first
     * page image is the preview. On an empty image list getString(0) throws JSONException, which
     * is caught, and no share sheet opens.
     */
    private void startShare() {
        hideProgress();
        try {
            if (TextUtils.isEmpty(shareContent)) {
                shareContent = getString(R.string.wf_book_share_content);
            }
            this.shareHelper = ShareHelper.createBookShare(this, book.getTitle(),
                    String.format(shareContent, MemberManager.getInstance().getInfo("name"), book.getTitle()),
                    book.getShareLink(), book.getImages().getString(0), book.getShareCode(),
                    BookQuery.getBookPath(book.getFolder()));
            this.shareHelper.setTag("album");
            this.shareHelper.setSubject(String.valueOf(book.getNumber()));
            this.shareHelper.show2();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network state is refreshed first so the Wi-Fi check is current. Off Wi-Fi, with the mobile
     * data warning on, the user must confirm before the upload starts.
     */
    private void checkAndUpload() {
        NetworkState.refresh();
        if ((!NetworkState.isWifi())
                && (DeviceFeatures.warnOnMobileData())) {
            MessageDialog2 dialog = new MessageDialog2(this);
            dialog.setMessage(R.string.wf_book_upload_first);
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setPositiveButton(R.string.wf_book_upload, new MessageDialog2.ConfirmListener() {
                @Override
                public final void onConfirm() {
                    startUpload();
                }
            });
            dialog.show();
        } else {
            startUpload();
        }
    }

    /**
     * Expects progressBar to have been looked up already by startUpload.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.c.bb).setVisibility(View.VISIBLE);
    }

    @Override
    protected final int getLayoutId() {
        return R.d.e;
    }

    @Override
    protected final void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if ("com.galnovio.wonderfie.action.book.upload.done".equals(intent.getAction())) {
            if (((MyBook) intent.getParcelableExtra("book")).getSeq() == book.getSeq()) {
                book = bookStore.getBook(book.getSeq());
                bottomFragment.updateBook(book);
            }
        }
    }

    @Override
    protected final void setupIntentFilter(IntentFilter filter) {
        super.setupIntentFilter(filter);
        // Registers the upload-done action so onBroadcastReceived receives it.
        addAction("com.galnovio.wonderfie.action.book.upload.done", filter);
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
        this.bookStore = new BookQuery();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // album_seq wins over album_nbr. A seq missing from the store falls back to
            // LocalBookSource.
            if (args.containsKey("album_seq")) {
                int albumSeq = args.getInt("album_seq");
                this.book = bookStore.getBook(albumSeq);
                if (this.book == null) {
                    new LocalBookSource();
                    book = LocalBookSource.load(albumSeq);
                }
            } else if (args.containsKey("album_nbr")) {
                this.book = bookStore.findByNumber(args.getString("album_nbr"));
            }
            this.shouldShare = args.getBoolean("toShare");
            this.shouldReupload = args.getBoolean("toReupload");
            if (args.containsKey("position")) {
                this.defaultPos = args.getInt("position");
            }
        }
        Logger.debug(this.getClass(), "m_myBook:" + this.book);
        Logger.debug(this.getClass(), "m_defaultPos:" + this.defaultPos);
        this.currentPos = this.defaultPos;
        if (this.book != null) {
            // The read time is updated off the main thread on the parallel executor, so it does
            // not queue behind serial tasks.
            AsyncTaskCompat.executeParallel(new AsyncTask<Void, Integer, Void>() {
                @Override
                protected final Void doInBackground(Void... arg0) {
                    bookStore.updateReadTime(book.getSeq());
                    return null;
                }
            });
            pages = this.book.getImages();
            if (pages != null) {
                // The bottom fragment is set up with the book before any download starts, because
                // the callbacks and initBookView use it.
                bottomFragment = (BookBottomFragment) getSupportFragmentManager().findFragmentById(R.c.i);
                bottomFragment.init();
                bottomFragment.setBook(book);

                title = this.book.getTitle();
                ((TextView) findViewById(R.c.bE)).setText(title);
                findViewById(R.c.g).setOnClickListener(this);
                // Books with a negative seq get this view hidden; its click listener is set either
                // way.
                if (this.book.getSeq() < 0) {
                    findViewById(R.c.bD).setVisibility(View.GONE);
                } else {
                    findViewById(R.c.bD).setVisibility(View.VISIBLE);
                }
                findViewById(R.c.bD).setOnClickListener(this);
                findViewById(R.c.bC).setOnClickListener(this);
                menuPanel = findViewById(R.c.aA);
                // A book that has a number but is not downloaded is fetched first, with sync
                // paused until stopDownload; otherwise the page view starts at once.
                if (!TextUtils.isEmpty(this.book.getNumber()) && !book.isDownloaded()) {
                    downloading = true;
                    BookSyncManager.getInstance().pause();
                    final LinearLayout layout = (LinearLayout) findViewById(R.c.aV);
                    layout.setVisibility(View.VISIBLE);
                    final TextView tvMessage = (TextView) findViewById(R.c.bW);
                    tvMessage.setText(
                            getString(R.string.wf_book_shelf_download_progress, 0, pages.length()));
                    BookDownloadManager.getInstance().download(book, new ActionCallback() {
                        @Override
                        public final void onAction(Message msg) {
                            final int progress = msg.arg1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (!isFinishing()) {
                                        // Download codes: -1 is a failure that shows a dialog and
                                        // then finishes, -2 is an unpacking error that finishes at
                                        // once, 100 starts the page view, and any other value is
                                        // progress.
                                        if (progress == -1) {
                                            layout.setVisibility(View.GONE);
                                            stopDownload();
                                            MessageDialog2 dialog = new MessageDialog2(BookActivity.this);
                                            dialog.setMessage(R.string.wf_book_shelf_download_failed);
                                            dialog.setPositiveButton(android.R.string.ok,
                                                    new MessageDialog2.ConfirmListener() {
                                                        @Override
                                                        public void onConfirm() {
                                                            BookActivity.this.finish();
                                                        }
                                                    });
                                            dialog.show();
                                        } else if (progress == -2) {
                                            layout.setVisibility(View.GONE);
                                            stopDownload();
                                            Toast.makeText(getApplicationContext(), R.string.wf_book_shelf_unzip_error,
                                                    Toast.LENGTH_SHORT).show();
                                            BookActivity.this.finish();
                                        } else if (progress == 100) {
                                            layout.setVisibility(View.GONE);
                                            stopDownload();
                                            initBookView();
                                        } else {
                                            // Progress is clamped to 0..100 and shown as pages
                                            // done. For example, 45 on a 20-page book gives
                                            // 45*20/100 = 9 of 20 with integer division.
                                            int value = progress < 0 ? 0 : progress;
                                            value = value > 100 ? 100 : value;
                                            tvMessage.setText(
                                                    getString(R.string.wf_book_shelf_download_progress,
                                                            value * pages.length() / 100, pages.length()));
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    initBookView();
                }
            }
        }
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_bookbasic_view);
    }

    @Override
    protected final boolean hasReceiver() {
        return true;
    }

    @Override
    public final void onLoginSuccess() {
        // Resumes the share flow that sent the user to log in.
        shareBook();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for editRequestCode applies the edited page. Any result that is not OK is
        // passed to the share helper, if one exists.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == editRequestCode) {
                Bundle bundle = data.getExtras();
                int index = bundle.getInt("index");
                String filepath = bundle.getString("filepath");
                String config = bundle.getString("config");
                String layers = bundle.getString("layers");
                try {
                    // JSONArray.put replaces the entry at that index, or pads with nulls when the
                    // index is past the end.
                    pages.put(index, filepath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                book.setImages(pages);
                book.setSynced(false);
                book.setConfig(config);
                book.setLayers(layers);
                // Cleared so the next tap parses the edited layers again.
                this.layerMap = null;
                // Editing page 0 also replaces the front picture.
                if (index == 0) {
                    book.setFrontPic(bundle.getString("front"));
                }
                // The book was marked unsynced above, before this sync request.
                BookSyncManager.getInstance().sync(book);
                trackEvent(R.string.ga_bookbasic_view_edit);
            }
        } else {
            if (shareHelper != null) {
                this.shareHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.c.g) {
            finish();
        } else if (id == R.c.bD) {
            shareBook();
        } else if (id == R.c.bC) {
            final PopupMenuDialog dialog = new PopupMenuDialog(this, v);
            //重新加载book
            int albumSeq = book.getSeq();
            book = bookStore.getBook(book.getSeq());
            if (book == null) {
                new LocalBookSource();
                book = LocalBookSource.load(albumSeq);
            }

            final List<Map<String, Object>> data = new ArrayList<>();
            // Entries depend on the book: title editing for a non-negative seq, plus page editing
            // when the book has been edited before or its creation time is past the fixed cutoff.
            // A downloaded book adds the display entry, plus gallery saving when its seq is
            // non-negative.
            if (book.getSeq() >= 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("img", R.drawable.book_menu_edit_title);
                map.put("name", getString(R.string.wf_book_shelf_edit_titleAndPms));
                data.add(map);
                if ((book.getEditCount() > 0) || (book.getCreateTime() > 1466150400000l)) {
                    map = new HashMap<>();
                    map.put("img", R.drawable.book_menu_edit);
                    map.put("name", getString(R.string.wf_book_shelf_edit_page));
                    data.add(map);
                }
            }
            if (book.isDownloaded()) {
                Map<String, Object> map = new HashMap<>();
                map.put("img", R.drawable.book_menu_setbg);
                map.put("name", getString(R.string.wf_book_home_display));
                data.add(map);
                if (book.getSeq() >= 0) {
                    map = new HashMap<>();
                    map.put("img", R.drawable.basic_menu_save);
                    map.put("name", getString(R.string.wf_book_shelf_save_to_system));
                    data.add(map);
                }
            }
            MenuAdapter adapter = new MenuAdapter(data);

            // Items are matched by their display name, because positions shift with which entries
            // were added.
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View v, int position,
                                              long id) {
                    Map<String, Object> map = data.get(position);
                    String name = (String) map.get("name");
                    if (getString(R.string.wf_book_shelf_edit_titleAndPms).equals(name)) {
                        showEditTitleDialog();
                    } else if (getString(R.string.wf_book_shelf_edit_page).equals(name)) {
                        openPageEditor();
                    } else if (getString(R.string.wf_book_shelf_save_to_system).equals(name)) {
                        saveToSystemAlbum();
                    }
                    dialog.dismissMenu();
                }
            });
            dialog.setAdapter(adapter);
            dialog.showMenu();
        } else if (id == R.c.U) {
            hideProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when finishing. Transfers for the book are cancelled, any paused
        // managers are resumed and references are dropped.
        if (isFinishing()) {
            BookUploadManager.getInstance().cancel(book);
            BookDownloadManager.getInstance().cancel(book);
            stopDownload();
            stopUpload();
            bookView = null;
            book = null;
            title = null;
            pages = null;
            bookLoader = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because initBookView already calls start. Later resumes
        // resume the view that onStop paused.
        if (firstResume) {
            firstResume = false;
        } else {
            if (bookView != null) {
                bookView.resume();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bookView != null) {
            bookView.pause();
        }
    }

    /**
     * Inflates a new row on every call and does not reuse convertView.
     */
    private final class MenuAdapter extends BaseAdapter {

        private List<Map<String, Object>> items;

        public MenuAdapter(List<Map<String, Object>> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return (items != null) ? items.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return (items != null) ? items.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final View v = LayoutInflater.from(BookActivity.this).inflate(R.d.d, null);
            ImageView imageView = (ImageView) v.findViewById(R.c.ab);
            TextView textView = (TextView) v.findViewById(R.c.bT);
            Map<String, Object> map = items.get(position);
            imageView.setImageResource((Integer) map.get("img"));
            textView.setText((CharSequence) map.get("name"));
            // The row at position 1, whichever entry that is, is greyed when the book status is
            // not 0.
            if (position == 1) {
                if (book.getStatus() != 0) {
                    textView.setTextColor(0xff888888);
                }
            }
            return v;
        }
    }
}
