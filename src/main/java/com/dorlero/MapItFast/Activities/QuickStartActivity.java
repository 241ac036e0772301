/*
 * Runs a four-page swipeable introduction in which each page is a QuickStartFragment playing one
 * video from the app's own resources. onCreate builds one URI per page, wraps each in a fragment
 * registered with a TabPagerAdapter, and attaches that adapter to the ViewPager. Pages change
 * either by swiping or through the back and next buttons routed by onClick. Both paths stop and
 * rewind the video of the page being left. The page-change listener then sets button visibility,
 * redraws the dot indicator and starts the new page's video. Skip and done both simply close the
 * activity.
 */
package com.dorlero.MapItFast.Activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.ui.TabPagerAdapter;

import com.dorlero.MapItFast.R;

import quickstart.QuickStartFragment;

public class QuickStartActivity extends FragmentActivity {

    private ViewPager viewPager;
    private Button nextButton;
    private Button skipButton;
    private Button backButton;
    private Button doneButton;
    private LinearLayout dotIndicatorLayout;
    private TabPagerAdapter pagerAdapter;

    /**
     * One resource URI per page; its length sets how many fragments, and so pages, onCreate
     * creates.
     */
    private String[] videoUris;
    /**
     * Page fragments in page order; onPageSelected uses its length to detect the last page.
     */
    private Fragment[] fragments;
    /**
     * Rebuilt on every updateDots call, so it holds only the bullets currently in the indicator
     * layout.
     */
    private TextView[] dots;

    /**
     * Adds four accent-colored bullet TextViews, then enlarges and recolors the one at index i,
     * which must lie from 0 to 3 or the array access throws; for example updateDots(2) leaves
     * bullets 0, 1 and 3 at size 35 and bullet 2 at size 50.
     */
    private void updateDots(int i) {

        dots = new TextView[4];

        // Clearing first keeps the indicator at four bullets instead of growing by four on each
        // page change.
        dotIndicatorLayout.removeAllViews();

        for (int ii = 0; ii < dots.length; ii++) {
            dots[ii] = new TextView(this);
            dots[ii].setText(Html.fromHtml("&#8226"));
            dots[ii].setTextSize(35);
            dots[ii].setTextColor(getResources().getColor(R.color.app_accent_color));
            dotIndicatorLayout.addView(dots[ii]);
        }

        if (dots.length > 0) {
            dots[i].setTextColor(getResources().getColor(R.color.dots_page_selected_color));
            dots[i].setTextSize(50);
        }
    }

    /**
     * Moving the pager fires onPageSelected, which updates the buttons and dots and starts the new
     * page's video.
     */
    public void goToPreviousPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public void goToNextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void finishQuickStart() {
        Log.d("D", "onSkipOrDoneClicked: done or ksip clicked");
        finish();
    }

    public void playCurrentFragment() {
        // The adapter result is cast, so every page must be a QuickStartFragment or this throws
        // ClassCastException.
        QuickStartFragment qsf = (QuickStartFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        qsf.playVideo();
    }

    /**
     * Stops the current page's video and rewinds it, so a later return to that page plays from the
     * beginning.
     */
    public void resetCurrentFragment() {
        QuickStartFragment qsf = (QuickStartFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        qsf.stopVideo();
        qsf.seekToStart();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_button:
                finishQuickStart();
                break;
            case R.id.back_button:
                Log.d("D", "onBackClicked: back clicked");
                // Reset runs before the index changes, so it acts on the page being left; in the
                // other order it would rewind the page just reached.
                resetCurrentFragment();
                goToPreviousPage();
                break;
            case R.id.next_button:
                Log.d("D", "onNextClicked: next clicked");
                resetCurrentFragment();
                goToNextPage();
                break;
            case R.id.done_button:
                finishQuickStart();
                break;
            default:
                Log.d("D", "onClick: button ID not recognized");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.quick_start_layout);

        // generate resource URIs for the page videos
        videoUris = new String[4];
        // Each URI joins the scheme, this app's package name and a fixed numeric path; the array
        // index decides which page shows which video.
        videoUris[0] = "android.resource://" + getPackageName() + "/2131689478";
        videoUris[1] = "android.resource://" + getPackageName() + "/2131689476";
        videoUris[2] = "android.resource://" + getPackageName() + "/2131689475";
        videoUris[3] = "android.resource://" + getPackageName() + "/2131689473";

        // set up view pager and add fragments as pages
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        fragments = new Fragment[videoUris.length];
        for (int i = 0; i < fragments.length; i++) {
            // Each fragment receives its video URI, this activity and its page index.
            fragments[i] = QuickStartFragment.newInstance(videoUris[i], QuickStartActivity.this, i);
            pagerAdapter.addFragment(fragments[i], "movie_fragment" + Integer.toString(i));
        }
        viewPager = (ViewPager) findViewById(R.id.quick_start_view_pager);
        viewPager.setAdapter(pagerAdapter);

        // set up dot indicator array
        dotIndicatorLayout = (LinearLayout) findViewById(R.id.dot_indicator_layout);
        // Must follow the lookup of dotIndicatorLayout, which updateDots writes into; the first
        // page starts highlighted.
        updateDots(0);

        // initialize all buttons
        skipButton = (Button) findViewById(R.id.skip_button);
        nextButton = (Button) findViewById(R.id.next_button);
        backButton = (Button) findViewById(R.id.back_button);
        doneButton = (Button) findViewById(R.id.done_button);

        // set listener for view pager page changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int scrollState) {
                switch (scrollState) {
                    // The page being left is reset as the drag starts, before the current item
                    // changes.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        Log.d("D", "onScrollStatechanged: page dragging: current page: " + viewPager.getCurrentItem());
                        resetCurrentFragment();
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With four pages, position 0 shows skip and next, positions 1 and 2 show back and
                // next, and position 3 shows back and done because the last check overrides next
                // after the second block ran.
                if (position == 0) {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.INVISIBLE);
                }
                if (position != 0) {
                    skipButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.INVISIBLE);
                }
                if (position == fragments.length - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                }

                updateDots(position);
                // Playback starts only after the dots are redrawn; the page being left was already
                // reset by onClick or by the drag handler.
                playCurrentFragment();
            }
        });
    }

}
