/*
 * Shows a photo wall: a sticky-header grid of one album's thumbnails, an album list that slides in
 * from the left, and an expandable date panel whose entries scroll the grid to a position.
 * loadPhotoList runs the picker's load task, and its result fills albums, times, sections and
 * images. The grid, group and album adapters share these containers, so a reload clears and
 * refills them rather than replacing them. onCreate settles the column count from config and saved
 * preferences before the views read it; the menu or buttons change it, and applyColumnCount pushes
 * it to both grid and adapter. A refresh broadcast reloads, and the grid's first visible position
 * is saved in onDestroy and restored after each load.
 */
package com.galnovio.wonderfie.photo.gui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.c.a.b.a.e;
import com.galnovio.pictureselector.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.gui.MenuEntry;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.photo.adapter.AlbumAdapter;
import com.galnovio.wonderfie.photo.adapter.GridAdapter;
import com.galnovio.wonderfie.photo.adapter.GroupAdapter;
import com.galnovio.wonderfie.photo.object.AlbumItem;
import com.galnovio.wonderfie.photo.object.AlbumRepository;
import com.galnovio.wonderfie.photo.object.ImageItem;
import com.galnovio.wonderfie.photo.picker.PhotoPicker;
import com.galnovio.wonderfie.photo.thumbnail.ThumbnailLoader;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片墙
 */
public final class PhotoGalleryUi extends BaseFragment implements View.OnClickListener, ThumbnailLoader.ThumbnailListener {
    /**
     * 界面类型，取自配置
     */
    private static final String flavor = ConfigStore.getInstance().getValue("GalleryUi", "ui");

    /**
     * Package-visible fields can be reached by the helper listeners in this package, which are
     * constructed with this fragment.
     */
    ActionCallback callback;
    /**
     * The shown listener fires as soon as the album list opens; the hidden one fires only after
     * its exit animation ends.
     */
    private ActionCallback albumShownListener;
    private ActionCallback albumHiddenListener;
    /**
     * Only a default: onCreate overwrites it from config and saved preferences before
     * onActivityCreated sizes the grid.
     */
    int numColumns = 4; //列数
    /**
     * The same list instance is handed to GridAdapter, so each load clears and refills it to keep
     * the adapter pointing at current data.
     */
    List<ImageItem> images; //显示图片集
    StickyGridHeadersGridView gridView;
    private ExpandableListView expandableList;
    private LinearLayout albumPanel;
    BitmapListener listener;
    GridAdapter gridAdapter;
    /**
     * 数据
     */
    List<AlbumItem> albums;
    /**
     * Maps a date label to its entries; a LinkedHashMap keeps groups in the loader's order, and
     * GroupAdapter holds this same map.
     */
    Map<String, List<AlbumRepository.Entry>> times;
    private GroupAdapter groupAdapter;
    /**
     * album list layout
     */
    LinearLayout albumContainer;
    ListView albumList;
    AlbumAdapter albumAdapter;
    private TextView titleText;
    /**
     * utils
     */
    private PhotoPicker picker;
    private boolean hasVideo;
    private ImageView toTopButton;
    /**
     * 是否从我的故事书打开
     */
    private boolean myBookMode = false;
    /**
     * 是否保存并恢复滚动位置
     */
    private boolean restoreSelection = true;
    /**
     * Lets the first onScroll callback update the to-top button once, which covers a scroll
     * position restored after loading.
     */
    private boolean hasScrolled = false;
    /**
     * 图片墙的缩略图加载
     */
    ThumbnailLoader imageLoader;
    /**
     * The two column buttons are looked up and wired only in the alternative flavor checked in
     * onActivityCreated.
     */
    private Button cols4Button;
    private Button cols6Button;

    /**
     * 可切换的列数
     */
    private int[] columnOptions;
    /**
     * Header sections for the sticky grid, reused and refilled on each load just like images.
     */
    List<AlbumRepository.Section> sections;
    /**
     * 选择的图像集的指针
     */
    int currentAlbum = 0;

    /**
     * 滚动到指定的图片
     *
     * @param position 图片位置
     */
    private void scrollGridTo(int position) {
        // gridView is nulled in onDestroy when the activity finishes, so late callers must not
        // touch it.
        if (null != gridView) {
            gridView.setSelection(position);
        }
    }

    /**
     * 隐藏照片时间列表
     *
     * @param animate 是否显示动画
     */
    private void toggleAlbumPanel(boolean animate) {
        // The panel fades over 350 ms while the list plays its exit; the panel becomes GONE only
        // when the list animation ends, so it stays on screen until then.
        if (animate) {
            Animation exitAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.time_list_out);
            exitAlpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    albumPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Animation exitTrans = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            exitTrans.setDuration(350);
            albumPanel.startAnimation(exitTrans);
            expandableList.startAnimation(exitAlpha);
        } else {
            albumPanel.setVisibility(View.GONE);
        }
    }

    /**
     * selection must index into albums, so this is only valid after a successful load.
     */
    final void showAlbumTitle(int selection) {
        AlbumItem album = albums.get(selection);
        titleText.setText(album.getTitle());
    }

    /**
     * 根据滚动位置显示或隐藏回到顶部按钮
     */
    private void updateToTopButton() {
        // The button appears once the first visible item is past position 1, i.e. from the third
        // item on; it animates in only from GONE, so repeated idle events don't restart it.
        if (gridView.getFirstVisiblePosition() > 1) {
            if (toTopButton.getVisibility() == View.GONE) {
                toTopButton.setVisibility(View.VISIBLE);
                Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.to_top_in);
                inAnimation.setDuration(800);
                toTopButton.startAnimation(inAnimation);
            }
        } else {
            hideToTopButton();
        }
    }

    /**
     * 切换列数
     */
    private void applyColumnCount() {
        // Both are null-checked because the column menu can fire before the first load has created
        // the adapter; the adapter is told the count and notified so its rows are rebuilt.
        if (null != gridView) {
            gridView.setNumColumns(numColumns);
        }
        if (null != gridAdapter) {
            gridAdapter.setColumnCount(numColumns);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 隐藏gridView中回到顶部按钮
     */
    final void hideToTopButton() {
        // Animates only when visible and sets GONE after the animation, whereas the to-top click
        // hides the button at once.
        if (toTopButton.getVisibility() == View.VISIBLE) {
            Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.to_top_out);
            outAnimation.setDuration(800);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toTopButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            toTopButton.startAnimation(outAnimation);
        }
    }

    final PhotoPicker getPicker() {
        // Created lazily; the video flag is reapplied on every call, so a setHasVideo made after
        // creation still reaches the next task.
        if (null == picker) {
            picker = new PhotoPicker(getActivity());
        }
        picker.setVideoEnabled(hasVideo);
        return picker;
    }

    /**
     * 隐藏左侧相册列表
     */
    private void hideAlbumList() {
        // The container stays visible until the list's exit animation ends; only then is it hidden
        // and the hidden listener told.
        Animation exitAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.album_list_out);
        exitAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                albumContainer.setVisibility(View.GONE);
                if (albumHiddenListener != null) {
                    albumHiddenListener.onAction(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        albumList.startAnimation(exitAlpha);
    }

    /**
     * 显示照片时间列表
     */
    private void showAlbumPanel() {
        // Made visible before the animations start, then every group is expanded so all dates
        // show; a null times map means nothing is expanded.
        albumPanel.setVisibility(View.VISIBLE);
        Animation translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.time_list_in);
        Animation alphaIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        alphaIn.setDuration(350);
        albumPanel.startAnimation(alphaIn);
        expandableList.startAnimation(translateAnimation);
        // 全部展开
        int count = times == null ? 0 : times.size();
        for (int position = 0; position < count; position++) {
            expandableList.expandGroup(position);
        }
    }

    /**
     * 在标题显示已选择的数量
     */
    final void updateSelectedTitle() {
        // Requires gridAdapter to exist; the title handler may be absent, in which case nothing is
        // shown.
        BaseFragment.TitleHandler titleHandler = getTitleHandler();
        if (titleHandler != null) {
            titleHandler.setTitle(getString(R.string.wf_basic_selected, Integer.valueOf(gridAdapter.getSelectedCount())));
        }
    }

    /**
     * 加载图片
     */
    private void loadPhotoList() {
        // The request carries the current column count and is marked retryable and silent; prepare
        // is called before execute.
        RequestParams params = new RequestParams(numColumns);
        params.setRetryable(true);
        params.setSilent(true);
        params.prepare();
        getPicker().execute(PhotoPicker.LOAD_PHOTOS, params, new ResultListener() {
            @Override
            public void onResult(TaskResult result) {
                // Errors are dropped, and so is a result arriving after the fragment lost its
                // activity or was detached.
                if (!result.isError()) {
                    if (null != getActivity() && !isDetached()) {
                        // The result map is read under the keys index, list, times and sections;
                        // index becomes currentAlbum.
                        Map<String, Object> data = (Map<String, Object>) result.getData();
                        int selection = (Integer) data.get("index");
                        albums = (List<AlbumItem>) data.get("list");
                        currentAlbum = selection;

                        // 显示图片集标题
                        showAlbumTitle(selection);
                        // 适配图片集的数据
                        int size = DensityUtil.dpToPx(getActivity(), 50.0f);
                        e imageSize = new e(size, size);
                        // Album thumbnails use their own loader bound to the album list; the
                        // adapter and click listener are rebuilt on every load with the new
                        // albums.
                        ThumbnailLoader loader = new ThumbnailLoader(albumList, imageSize);
                        albumAdapter = new AlbumAdapter(getActivity(), albums, loader);
                        albumAdapter.setSelectedPosition(currentAlbum);
                        albumList.setAdapter(albumAdapter);

                        albumList.setOnItemClickListener(new AlbumItemClickListener(PhotoGalleryUi.this));

                        // 时间列表
                        Map<String, List<AlbumRepository.Entry>> timeList = (Map<String, List<AlbumRepository.Entry>>) data.get("times");

                        // The map is created once and then cleared and refilled, so groupAdapter
                        // keeps its reference; a missing times entry leaves it empty.
                        if (times == null) {
                            times = new LinkedHashMap<String, List<AlbumRepository.Entry>>();
                        }
                        times.clear();
                        if (timeList != null) {
                            times.putAll(timeList);
                        }
                        // times is non-null by this point, as refreshGroups requires.
                        refreshGroups();

                        List<AlbumRepository.Section> list = (List<AlbumRepository.Section>) data.get("sections");
                        // Same reuse as times: sections is cleared or created, then filled only
                        // when the result has a list.
                        if (sections == null) {
                            sections = new ArrayList<AlbumRepository.Section>();
                        } else {
                            sections.clear();
                        }
                        if (list != null) {
                            sections.addAll(list);
                        }
                        // 适配gridView
                        if (null == images) {
                            images = new ArrayList<ImageItem>();
                        } else {
                            images.clear();
                        }
                        // The grid shows only the images of the album selected by the result's
                        // index.
                        images.addAll(albums.get(currentAlbum).getImages());
                        // The grid loader and adapter are built once on the first load, with this
                        // fragment as thumbnail listener; later loads only notify the adapter.
                        if (null == gridAdapter) {
                            // Grid thumbnails request a tenth of the value getScreenWidth returns,
                            // e.g. 1080 gives 108 by 108.
                            size = ScreenUtils.getScreenWidth(getActivity()) / 10;
                            imageSize = new e(size, size);
                            imageLoader = new ThumbnailLoader(gridView, imageSize);
                            imageLoader.listener = PhotoGalleryUi.this;
                            gridAdapter = new GridAdapter(getActivity(), sections, images, numColumns, imageLoader);
                            gridView.setAdapter(gridAdapter);
                            gridAdapter.setItemClickListener(new GridItemClickListener(PhotoGalleryUi.this));
                        } else {
                            gridAdapter.notifyDataSetChanged();
                        }

                        // 恢复上次的滚动位置
                        if (restoreSelection) {
                            // Runs after every successful load, refreshes included, jumping to the
                            // first visible position saved in onDestroy, or to 0 if none was
                            // saved.
                            int lastSelection = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE)
                                    .getInt("photoList_last_selection", 0);
                            scrollGridTo(lastSelection);
                        }
                    }
                }
            }
        });
    }

    /**
     * 确认后删除已选择的图片
     */
    final void confirmDeleteSelected() {
        // Does nothing when no adapter exists or nothing is selected; cancel only closes the
        // dialog and OK hands off to DeleteConfirmListener.
        if (gridAdapter != null && gridAdapter.getSelectedCount() != 0) {
            MessageDialog2 dialog = new MessageDialog2(getActivity());
            dialog.setMessage(R.string.wf_myphoto_photo_delete_msg);
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this));
            dialog.show();
        }
    }

    /**
     * 更新标题列表
     */
    final void refreshGroups() {
        // The adapter is bound once to the shared times map and only notified afterwards; the list
        // then goes back to the top and every group is re-expanded.
        if (null == groupAdapter) {
            groupAdapter = new GroupAdapter(getActivity(), times);
            expandableList.setAdapter(groupAdapter);
        } else {
            groupAdapter.notifyDataSetChanged();
        }
        expandableList.setSelection(0);
        // 全部展开
        int count = times.size();
        for (int position = 0; position < count; position++) {
            expandableList.expandGroup(position);
        }
    }

    /*************************************************************************************
     * * * * * * * * * * * * * * 重写父类 * * * * * * * * * * * * * * * * * * * * * * * * *
     *************************************************************************************/
    @Override
    protected final int getLayoutResId() {
        return R.layout.photo_gallery;
    }

    /**
     * Menu ids: 0 cycles the column count, 1 toggles the date panel, 2 opens the bookshelf, and 9
     * and 10 set 4 or 6 columns directly.
     */
    @Override
    protected final void onMenuItemClick(int id) {
        // 列数
        if (id == 0) {
            // 获取当前
            int columnIndex = 0;
            // Finds the current count among the options, then steps to the next one and wraps.
            // With {4,6,8} and 8 columns, index 2 becomes 3 and wraps to 0, giving 4. A count that
            // is not found leaves the index at 0, so the second option is picked.
            for (int i = 0, len = columnOptions.length; i < len; ++i) {
                if (numColumns == columnOptions[i]) {
                    columnIndex = i;
                    break;
                }
            }
            columnIndex++;
            int[] columnOptions = this.columnOptions;
            if (columnIndex >= columnOptions.length) {
                columnIndex = 0;
            }
            // The new count is then saved under photolist_display_cols, which onCreate reads back
            // on the next creation.
            this.numColumns = columnOptions[columnIndex];
            // Only 6 and 8 have their own icons; any other count shows the 4-column icon.
            int resId = R.drawable.photos_ic_display4;
            if (this.numColumns == 6) {
                resId = R.drawable.photos_ic_display6;
            } else if (this.numColumns == 8) {
                resId = R.drawable.photos_ic_display8;
            }
            ((ImageView) getView().findViewById(id)).setImageResource(resId);
            // 保存切换后的列数
            WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE)
                    .edit().putInt("photolist_display_cols", numColumns).commit();
            trackEvent(R.string.ga_photo_switch_cols, "" + this.numColumns);
            applyColumnCount();
        } else if (id == 1) {
            // Toggles the date panel: an open panel animates out, a closed one animates in with
            // all groups expanded.
            if (albumPanel.getVisibility() == View.VISIBLE) {
                toggleAlbumPanel(true);
            } else {
                showAlbumPanel();
            }
        } else if (id == 2) {
            // 到书架
            openActivity(null, "com.galnovio.wonderfie.book.gui.BookListMainActivity");
            trackEvent(R.string.ga_bookbasic_bookshelf);
        } else if (id == 9) {
            // 设置GridView为4列显示
            numColumns = 4;
            applyColumnCount();
        } else if (id == 10) {
            // 设置GridView为6列显示
            numColumns = 6;
            applyColumnCount();
        }
    }

    @Override
    protected final void onBroadcastReceived(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only the refresh action triggers a reload; it is the one action registered in
        // setupIntentFilter.
        if ("com.galnovio.wonderfie.action.photo.refresh".equals(action)) {
            loadPhotoList();
        }
    }

    @Override
    protected final void setupIntentFilter(IntentFilter filter) {
        addAction("com.galnovio.wonderfie.action.photo.refresh", filter);
    }

    /** Told when the album list opens and when it closes. */
    public final void setLayoutListeners(ActionCallback shown, ActionCallback hidden) {
        // Either callback may be null; both are null-checked before use.
        albumShownListener = shown;
        albumHiddenListener = hidden;
    }

    /** Whether back closes the open album list rather than the screen. */
    public final boolean canGoBack() {
        // True only while the album list is open; goBack then closes it.
        return albumContainer != null && albumContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Meant to follow a true canGoBack: it animates the album list out and fires the hidden
     * listener when the animation ends.
     */
    public final void goBack() {
        hideAlbumList();
    }

    public final void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * 图像转换事件处理类
     *
     * @param listener 图像转换的监听
     */
    public final void setListener(BitmapListener listener) {
        this.listener = listener;
    }

    public final void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
        Logger.debug(getClass(), "hasVideo:" + hasVideo);
    }

    @Override
    protected final void addMenuItems() {
        // The alternative flavor adds no menu items; its column count is switched by the two
        // buttons wired in onActivityCreated.
        if (!flavor.equals("PicBot")) {
            // 添加列数切换
            if (columnOptions.length > 1) {
                int resId = R.drawable.photos_ic_display4;
                if (numColumns == 6) {
                    resId = R.drawable.photos_ic_display6;
                } else if (numColumns == 8) {
                    resId = R.drawable.photos_ic_display8;
                }
                addMenuItem(new MenuEntry(0, "", resId));
            }

            String disableDate = ConfigStore.getInstance().getValue("WonderfiePhoto", "disableDate");
            // The date button is left out only when the config value is exactly "true".
            if (!"true".equals(disableDate)) {
                // 日历按钮
                addMenuItem(new MenuEntry(1, "", R.drawable.photos_ic_time));
            }

            // The bookshelf entry needs the config value "enable" and is hidden in my-book mode.
            if ("enable".equals(ConfigStore.getInstance().getValue("WonderfiePhoto", "toMyBook"))) {
                if (!myBookMode) {
                    // 到故事书列表
                    addMenuItem(new MenuEntry(2, getString(R.string.wf_book_my), 0));
                }
            }
        }
    }

    /**
     * 我的故事书中的照片墙,功能与普通图片墙略有区别
     */
    public final void enableMyBook() {
        // Read by addMenuItems and getLeftIconRes, so it has effect only if set before they run.
        myBookMode = true;
    }

    @Override
    protected final boolean isRightMenuEnabled() {
        return true;
    }

    // 获取当前图片集的id
    public final int getCurrentAlbumId() {
        // albums is null before the first successful load, so this must not be called earlier.
        AlbumItem item = albums.get(currentAlbum);
        return item.getId();
    }

    @Override
    protected final View.OnClickListener getLeftClickListener() {
        // Toggles the album list: opening sets it visible, notifies the shown listener right away,
        // then slides the list in; closing defers both to hideAlbumList.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示或隐藏相册列表
                if (albumContainer.getVisibility() == View.VISIBLE) {
                    hideAlbumList();
                } else {
                    albumContainer.setVisibility(View.VISIBLE);
                    if (albumShownListener != null) {
                        albumShownListener.onAction(null);
                    }
                    Animation translateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.album_list_in);
                    albumList.startAnimation(translateAnimation);
                }
            }
        };
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.verbose(getClass(), "onActivityCreated");
        // 初始化图片列表
        gridView = (StickyGridHeadersGridView) getView().findViewById(R.id.photo_grid);
        // numColumns was already settled in onCreate.
        gridView.setNumColumns(numColumns);

        gridView.a();

        gridView.setFastScrollEnabled(false);
        gridView.setFastScrollAlwaysVisible(false);
        // 初始化照片时间列表
        expandableList = (ExpandableListView) getView().findViewById(R.id.time_list);
        // A date entry scrolls the grid to the position it stores and closes the panel; returning
        // false leaves the click unconsumed.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                AlbumRepository.Entry entry = (AlbumRepository.Entry) groupAdapter.getChild(groupPosition, childPosition);
                scrollGridTo(entry.getPosition());
                toggleAlbumPanel(true);
                return false;
            }
        });
        albumPanel = (LinearLayout) getView().findViewById(R.id.time_panel);
        albumPanel.setOnClickListener(this);
        // 初始化左侧的相册列表
        albumList = (ListView) getView().findViewById(R.id.album_list);
        albumContainer = (LinearLayout) getView().findViewById(R.id.album_container);
        albumContainer.setOnClickListener(this);
        // 初始化title标签
        titleText = getTitleView();
        // 回到顶部
        toTopButton = (ImageView) getView().findViewById(R.id.to_top);
        toTopButton.setOnClickListener(this);
        // Besides the to-top button, this listener controls thumbnail loading.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The to-top button is rechecked only when scrolling stops, not on every frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    updateToTopButton();
                }
                if (null != imageLoader) {
                    // 快速滑动时暂停加载缩略图
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            imageLoader.resume();
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            imageLoader.resume();
                            break;
                        case SCROLL_STATE_FLING:
                            imageLoader.pause();
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first callback is used here, so the button matches the position
                // restored by the load.
                if (!hasScrolled) {
                    hasScrolled = true;
                    updateToTopButton();
                }
            }
        });
        // 加载图片列表
        loadPhotoList();
        // The column buttons exist only in this flavor's layout, so they are looked up only here.
        if (flavor.equals("PicBot")) {
            cols4Button = (Button) getView().findViewById(R.id.cols4);
            cols6Button = (Button) getView().findViewById(R.id.cols6);
            cols4Button.setOnClickListener(this);
            cols6Button.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        // Taps on the date panel or album container backgrounds dismiss them; to-top scrolls to 0;
        // the two buttons set a fixed column count.
        if (id == R.id.time_panel) {
            // 隐藏时间列表
            toggleAlbumPanel(true);
        } else if (id == R.id.album_container) {
            // 隐藏相册列表
            hideAlbumList();
        } else if (id == R.id.to_top) {
            // Here the button hides immediately with no exit animation.
            scrollGridTo(0);
            toTopButton.setVisibility(View.GONE);
            trackEvent(R.string.ga_photo_gotop);
        } else if (id == R.id.cols4) {
            // 设置GridView为4列显示
            numColumns = 4;
            applyColumnCount();
        } else if (id == R.id.cols6) {
            // 设置GridView为6列显示
            numColumns = 6;
            applyColumnCount();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        //从配置取到列数规则
        final ConfigStore configStore = ConfigStore.getInstance();
        // The config holds comma-separated counts, e.g. "4,6" gives {4,6}. An empty value splits
        // to one empty token and falls back to {4,6,8}. Each token is parsed with 0 passed as the
        // default.
        final String cols = configStore.getValue("WonderfiePhoto", "cols");
        final String[] tokens = cols.split(",");

        final int len = tokens.length;
        if (len > 0 && !(len == 1 && TextUtils.isEmpty(tokens[0]))) {
            columnOptions = new int[len];
            for (int i = 0; i < len; ++i) {
                columnOptions[i] = DensityUtil.parseIntOrDefault(tokens[i], Integer.valueOf(0));
            }
        } else {
            columnOptions = new int[]{4, 6, 8};
        }

        // 取得上次切换的列数
        int cols4Photolist = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE)
                .getInt("photolist_display_cols", 0);

        // The saved count, 0 if never saved, is checked against the options with a binary search;
        // when the search does not return -1 the saved count is used, otherwise the first option.
        if (Arrays.binarySearch(columnOptions, cols4Photolist) != -1) {
            this.numColumns = cols4Photolist;
        } else {
            this.numColumns = columnOptions[0];
        }

        // Columns are settled before super.onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 记录最后的滚动位置
        if (restoreSelection) {
            // The first visible position is saved on every destroy, and loadPhotoList reads it
            // back.
            WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                    .putInt("photoList_last_selection", gridView.getFirstVisiblePosition()).commit();
        }
        // References are released only when the activity is finishing; other destroys keep them.
        if (null != getActivity() && getActivity().isFinishing()) {
            if (null != images) {
                imageLoader.release();
            }
            imageLoader = null;
            gridView = null;
            expandableList = null;
            albumPanel = null;
            gridAdapter = null;
            albums = null;
            times = null;
            groupAdapter = null;
            albumContainer = null;
            albumList = null;
            albumAdapter = null;
            titleText = null;
            picker = null;
        }
    }

    /**
     * Callback type stored by setListener; it receives a bitmap together with its path.
     */
    public interface BitmapListener {
        void onBitmapReady(Bitmap bitmap, String path);
    }

    @Override
    protected final boolean hasBackButton() {
        return true;
    }

    @Override
    protected final int getLeftIconRes() {
        // My-book mode shows a close icon in place of the back arrow.
        return myBookMode ? R.drawable.basic_ic_title_close : R.drawable.basic_ic_title_back;
    }

}
