/*
 * Shows a three-page full-screen guide in a ViewPager, where each page is a JPEG loaded from
 * assets and a hint text floats above the pages. Taps on the root layout or on any page image
 * toggle the hint. Selecting a page shows the hint again through a Handler and, on the middle page
 * only, hides it after two seconds. Tapping the hint itself either just closes the guide, when it
 * was opened with a "From" extra, or records a "FirstSkip" preference and moves on to Connect. The
 * hint view is a static field so that the static page fragments can reach it, and the swipe
 * animation comes from a transformer chosen by index from a static list.
 */
package com.torrodor.device;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrodor.ui.R;
import com.torrodor.viewpager.transforms.DepthPageTransformer;
import com.torrodor.viewpager.transforms.ZoomOutPageTransformer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Guide page.
 * <p>
 * Describe how to use torrodor from three simple pages.
 * User can switch page to see introduction of this product and how to use it.
 * </p>
 */
public class Guide extends FragmentActivity implements ActionBar.OnNavigationListener {

    /**
     * Serves both as the first transformer index and as the starting value of the page listener's
     * page tracker.
     */
    private final int startPosition = 0;

    /**
     * Index into transformers, set in onCreate and onNavigationItemSelected and written out in
     * onSaveInstanceState.
     */
    private int selectedIndex;
    private ViewPager viewPager;

    /**
     * Shared by all instances and filled once by the static initializer, so index 0 is the depth
     * transformer and index 1 the zoom-out one; any other index makes get throw
     * IndexOutOfBoundsException.
     */
    private static final ArrayList<TransformerItem> transformers = new ArrayList<TransformerItem>();
    static {
        // add support transformer here.
        transformers.add(new TransformerItem(DepthPageTransformer.class));
        transformers.add(new TransformerItem(ZoomOutPageTransformer.class));
    }

    /**
     * Pairs a transformer class with its simple name; toString returns that name, so the item
     * reads as the name wherever it is converted to text.
     */
    private static final class TransformerItem {

        final Class<? extends ViewPager.PageTransformer> tranformerClass;

        final String simpleName;

        TransformerItem(Class<? extends ViewPager.PageTransformer> tranformerClass) {
            this.tranformerClass = tranformerClass;
            this.simpleName = tranformerClass.getSimpleName();
        }

        @Override
        public String toString() {
            return simpleName;
        }
    }

    /**
     * Created while the activity is constructed, so it uses that thread's looper and the hint
     * tasks run on the same thread that owns the views.
     */
    private Handler handler = new Handler();


    /**
     * Static so the static PageFragment class can toggle it; each onCreate replaces it with the
     * new layout's view, and the two tasks below check for null before using it.
     */
    private static TextView hintView;
    private Runnable showHintTask = new Runnable() {
        @Override
        public void run() {
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
        }
    };

    private Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws; the flags
        // give a portrait, title-less, full-screen window that keeps the screen on.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_guide);

        LinearLayout root = (LinearLayout) findViewById(R.id.guide_root);

        hintView = (TextView) findViewById(R.id.guide_hint);

        // Any non-null value marks the guide as opened from inside the app; ScanList, for example,
        // passes "InAppInfo".
        final String from = getIntent().getStringExtra("From");

        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from inside the app: close back to the caller and leave the stored
                // preferences untouched.
                if (from != null) {
                    finish();
                    return;
                }
                // First-run path: apply stores FirstSkip in the "TorroDor" preferences without
                // blocking, then Connect opens with no animation; REORDER_TO_FRONT brings an
                // existing Connect in the task forward instead of stacking a new one.
                SharedPreferences pres = getSharedPreferences("TorroDor", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pres.edit();
                editor.putBoolean("FirstSkip", true);
                editor.apply();
                Intent i = new Intent(Guide.this, Connect.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
                overridePendingTransition(0, 0);
                Guide.this.finish();
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hintView.getVisibility() == View.VISIBLE) {
                    hintView.setVisibility(View.INVISIBLE);
                } else {
                    hintView.setVisibility(View.VISIBLE);
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Holds the 1-based page number, not the pager's 0-based position.
            int page = startPosition;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int extra) {}

            @Override
            public void onPageSelected(final int position) {
                // For example, position 1 becomes page 2, which is neither 1 nor 3, so the hint is
                // hidden 2000 ms after it is shown; on the first and last pages it stays visible.
                page = position + 1;
                // Dropping every pending task first cancels a hide scheduled on an earlier page,
                // so a quick swipe to page 1 or 3 does not hide the hint there.
                handler.removeCallbacksAndMessages(null);
                handler.post(showHintTask);
                if (page != 1 && page != 3) {
                    handler.postDelayed(hideHintTask, 2000);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {}
        });

        // newInstance needs a public no-argument constructor; any failure is rethrown unchecked
        // and ends onCreate. The true argument draws pages in reverse order.
        selectedIndex = startPosition;
        try {
            viewPager.setPageTransformer(true, transformers.get(selectedIndex).tranformerClass.newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onNavigationItemSelected(final int position, final long itemId) {
        // Replaces the transformer with the chosen list entry; returning true marks the navigation
        // event as handled.
        selectedIndex = position;
        try {
            viewPager.setPageTransformer(true, transformers.get(position).tranformerClass.newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stores the transformer index and the pager's current item under these two keys.
        outState.putInt("KEY_SELECTED_CLASS", selectedIndex);
        outState.putInt("KEY_SELECTED_PAGE", viewPager.getCurrentItem());
    }

    // Adapter
    private static final class PagesAdapter extends FragmentStatePagerAdapter {

        PagesAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Fixed at three pages, one for each asset image numbered 1 to 3.
         */
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            Bundle params = new Bundle();
            // The page number is 1-based, so position 0 maps to "APPInfo/1.jpg". Because this is a
            // state adapter, pages are rebuilt when revisited, and each call returns a new
            // fragment.
            params.putInt("EXTRA_POSITION", position + 1);

            PageFragment fragment = new PageFragment();
            fragment.setArguments(params);
            return fragment;
        }
    }

    // Fragment which is a single page in the ViewPager.
    public static final class PageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            // Arguments come from PagesAdapter.getItem, which always sets EXTRA_POSITION.
            int position = args.getInt("EXTRA_POSITION");

            View pageRoot = inflater.inflate(R.layout.guide_page, container, false);

            ImageView bg = (ImageView) pageRoot.findViewById(R.id.guide_page_image);

            Bitmap bitmap;
            AssetManager am = getActivity().getAssets();
            try {
                // If the asset cannot be opened, the stack trace is printed and the page is
                // returned with no image and no click listener.
                String path = "APPInfo/" + position + ".jpg";
                bitmap = BitmapFactory.decodeStream(am.open(path));
                bg.setImageBitmap(bitmap);
                bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the activity's static hintView, so every page toggles the same
                        // hint.
                        if (hintView.getVisibility() == View.VISIBLE) {
                            hintView.setVisibility(View.INVISIBLE);
                        } else {
                            hintView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

            return pageRoot;
        }
    }
}
