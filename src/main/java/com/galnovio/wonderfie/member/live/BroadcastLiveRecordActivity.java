/*
 * Lists the user's live-stream recordings, lets a long press switch into multi-select, and deletes
 * the selected ones. A full reload fetches page after page from LiveRecordApi until the server
 * reports finished. After each page it merges into records, sorts by id descending and pushes a
 * copy into the adapter. Selections live in the adapter's own LongSparseArray, which this activity
 * shares, so toggles here show up as checkboxes in getView. The needReload flag stays false while
 * a load chain runs, so refreshes that arrive during it do not start another.
 */
package com.galnovio.wonderfie.member.live;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.b.d_2;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.LinkOpener;
import com.galnovio.wonderfie.member.api.LiveRecordApi;
import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;
import com.galnovio.wonderfiemember.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BroadcastLiveRecordActivity extends MemberLoginBaseActivity implements View.OnClickListener {
    ListView recordList;
    SwipeRefreshLayout refreshLayout;
    LinearLayout selectBar;
    ImageView cancelButton;
    TextView selectAllButton;
    TextView deleteButton;

    private TextView emptyView;
    private LiveRecordAdapter adapter;
    /**
     * Master list built across pages. Every pass over it is wrapped in synchronized, and the
     * adapter only receives copies.
     */
    private final List<LiveRecord> records = new ArrayList<LiveRecord>();
    private boolean selectMode = false;
    /**
     * Replaced in initView with the adapter's map, so the instance made here is not the one used.
     */
    private LongSparseArray<LiveRecord> selectedItems = new LongSparseArray<LiveRecord>();

    /**
     * Next page to fetch; it is reset with pageSize to zero before every full reload and
     * incremented after each page that is not the last.
     */
    private int page = 0;
    private int pageSize = 0;
    /**
     * True while no load runs. It is cleared when a load starts and set again on the last page or
     * on failure.
     */
    private boolean needReload = true;

    @Override
    protected int getLayoutId() {
        return R.d.c;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        recordList = findViewById(R.c.O);
        emptyView = findViewById(R.c.aF);
        selectBar = findViewById(R.c.S);
        selectAllButton = findViewById(R.c.ar);
        cancelButton = findViewById(R.c.am);
        deleteButton = findViewById(R.c.as);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        adapter = new LiveRecordAdapter(this);
        // Sharing one map means getView's checkbox state and the delete list come from the same
        // selections.
        selectedItems = adapter.getSelectedItems();
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Object object = parent.getAdapter().getItem(pos);
                if (object instanceof LiveRecord) {
                    // In select mode a tap toggles the checkbox view and the map entry. The key is
                    // the row id, which getItemId sets to record.id, the same key the long press
                    // uses.
                    if (selectMode) {
                        view = view.findViewById(R.c.I);
                        if (view.isSelected()) {
                            view.setSelected(false);
                            selectedItems.remove(id);
                        } else {
                            view.setSelected(true);
                            selectedItems.put(id, (LiveRecord) adapter.getItem(pos));
                        }
                    } else {
                        LiveRecord record = (LiveRecord) object;
                        LinkOpener.open(BroadcastLiveRecordActivity.this, record.url);
                    }
                }
            }
        });
        // Long press only enters select mode, selecting the pressed row. It returns false, leaving
        // the event unconsumed, when already selecting or when the item is not a record.
        recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                boolean result = true;
                Object object = parent.getAdapter().getItem(pos);
                if (object instanceof LiveRecord) {
                    if (!selectMode) {
                        view = view.findViewById(R.c.I);
                        selectedItems.put(((LiveRecord) object).id, (LiveRecord) adapter.getItem(pos));
                        view.setSelected(true);
                        selectBar.setVisibility(View.VISIBLE);
                        // The select bar takes the action bar's place until cancel shows it again.
                        getActionBar().hide();
                        adapter.setSelectable(true);
                        selectMode = true;
                        adapter.notifyDataSetChanged();
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                return result;
            }
        });
        refreshLayout = findViewById(R.c.al);
        refreshLayout.setColorScheme(R.color.live_refresh, R.color.live_refresh, R.color.live_refresh, R.color.live_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                emptyView.setVisibility(View.GONE);
                // A pull during a running load only shows the spinner; the running chain clears it
                // when it ends.
                if (needReload) {
                    needReload = false;
                    page = pageSize = 0;
                    records.clear();
                    loadRecords();
                }
            }
        });
        // Posted so the first load runs after the layout is attached and the spinner can draw; the
        // steps match a pull-to-refresh.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                emptyView.setVisibility(View.GONE);
                if (needReload) {
                    needReload = false;
                    page = pageSize = 0;
                    records.clear();
                    loadRecords();
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.ga_live_record);
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.wf_live_videos);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel leaves select mode, restores the action bar and clears all selections.
        if (id == R.c.am) {
            selectBar.setVisibility(View.GONE);
            adapter.setSelectable(false);
            getActionBar().show();
            selectMode = false;
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        } else if (id == R.c.ar) {
            // Select all only adds entries, so tapping it again changes nothing, and the refresh
            // redraws the checkboxes.
            for (LiveRecord record : adapter.getItems()) {
                selectedItems.put(record.id, record);
            }
            adapter.notifyDataSetChanged();
        } else if (id == R.c.as) {
            List<LiveRecord> list = new ArrayList<LiveRecord>();
            // Collects selected records in key order for deletion.
            for (int i = 0; i < selectedItems.size(); i++) {
                list.add(selectedItems.get(selectedItems.keyAt(i)));
            }
            deleteRecords(list);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws rows on return so checkbox and cover state match the current data.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        d_2.a().e();
    }

    private void loadRecords() {
        // Chains itself: each success appends the page, re-sorts, clears the selection and hands a
        // copy to the adapter, and if not finished fetches page+1. With three pages, calls go out
        // for pages 0, 1 and 2 before the spinner stops.
        LiveRecordApi.fetchRecords(page, pageSize, new LiveRecordApi.FetchCallback() {
            @Override
            public void onSuccess(List<LiveRecord> records, boolean finished) {
                if (records.size() > 0) {
                    synchronized (BroadcastLiveRecordActivity.this.records) {
                        BroadcastLiveRecordActivity.this.records.addAll(records);
                    }
                }
                synchronized (BroadcastLiveRecordActivity.this.records) {
                    if (BroadcastLiveRecordActivity.this.records.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    Collections.sort(BroadcastLiveRecordActivity.this.records, new Comparator<LiveRecord>() {
                        @Override
                        public int compare(LiveRecord lhs, LiveRecord rhs) {
                            // Orders by id descending without subtracting, so large ids cannot
                            // overflow. For example, ids 5 and 9 put 9 first.
                            return lhs.id == rhs.id ? 0 : (lhs.id > rhs.id ? -1 : 1);
                        }
                    });

                    // The list was just rebuilt, so earlier selections are dropped.
                    selectedItems.clear();
                    adapter.setItems(BroadcastLiveRecordActivity.this.records);
                }

                if (finished) {
                    needReload = true;
                    refreshLayout.setRefreshing(false);
                } else {
                    page++;
                    loadRecords();
                }
            }

            @Override
            public void onFailure() {
                // Ignored once the activity is finishing. Otherwise it re-arms needReload so the
                // next pull restarts from page 0, and it keeps any rows already shown.
                if (!isFinishing()) {
                    needReload = true;
                    refreshLayout.setRefreshing(false);
                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(BroadcastLiveRecordActivity.this, R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the selected ids with a cancelable loading dialog. On success the same record objects
     * are removed from records by equals, the rest is re-sorted and the selection cleared, while
     * select mode stays on. On failure list and selection stay unchanged.
     */
    private void deleteRecords(final List<LiveRecord> selected) {
        WFApp.getInstance().showLoadingCancelable(this, "", true);
        List<Integer> idList = new ArrayList<>();
        for (LiveRecord record : selected) {
            idList.add(record.id);
        }
        LiveRecordApi.deleteRecords(idList, new LiveRecordApi.DeleteCallback() {
            @Override
            public void onSuccess() {
                WFApp.getInstance().dismissLoading();
                synchronized (records) {
                    records.removeAll(selected);
                    synchronized (records) {
                        if (records.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        Collections.sort(records, new Comparator<LiveRecord>() {
                            @Override
                            public int compare(LiveRecord lhs, LiveRecord rhs) {
                                return lhs.id == rhs.id ? 0 : (lhs.id > rhs.id ? -1 : 1);
                            }
                        });

                        selectedItems.clear();
                        adapter.setItems(records);
                    }
                }
            }

            @Override
            public void onFailure() {
                WFApp.getInstance().dismissLoading();
                Toast.makeText(BroadcastLiveRecordActivity.this, R.string.wf_live_delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
