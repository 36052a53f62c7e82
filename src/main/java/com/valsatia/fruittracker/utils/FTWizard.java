package com.valsatia.fruittracker.utils;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.valsatia.fruittracker.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity that hosts a series of FTWizardPage fragments in a pager, with tabs, a progress bar and
 * Back/Next/Save buttons. Subclasses give the page count, add pages and implement save.
 */
public abstract class FTWizard extends FTActivity {
    private String TAG = "FTWizard";
    /**
     * Reference to the ViewPager for the Activity
     */
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    private Button leftButton;
    private Button rightButton;
    private ProgressBar progress;
    private FTWizardPage[] pages;
    private ArrayList<Class<? extends FTWizardPage>> pageClasses;
    private ArrayList<String> aSelectedFarmNodeIds;
    /**
     * Json representation of the selected event nodes
     */
    private JSONObject aSelectedEventNodes;
    private Pager pagerAdapter;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private String eventId;
    private boolean farmNodesRequired = true;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // One slot per position, sized once. addPage must not be called more than getPageCount()
        // times.
        pages = new FTWizardPage[getPageCount()];
        pageClasses = new ArrayList<>();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
        leftButton = (Button) findViewById(R.id.left);
        rightButton = (Button) findViewById(R.id.right);
        progress = ((ProgressBar) findViewById(R.id.progress));

        viewPager.setWrapContentHeight(wrapPagerHeight());

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                changePage(viewPager.getCurrentItem() - 1);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The last page is judged by the pages added so far, not by getPageCount().
                if (viewPager.getCurrentItem() == pageClasses.size() - 1) {
                    //if on the last page and this is the save click, save all data in all pages
                    if (arePagesValid()) {
                        save();
                    }
                } else {
                    // By default no page is validated on Next. All pages are validated only at
                    // Save.
                    if (validateOnPageExit()) {
                        //if on any other page and this is the next click, validate the page
                        if (pages[viewPager.getCurrentItem()].validate()) {
                            //validation success!
                            changePage(viewPager.getCurrentItem() + 1);
                        }
                    } else {
                        changePage(viewPager.getCurrentItem() + 1);
                    }
                }
            }
        });

        // Starts with a count of 0. addPage raises the count as pages are added.
        pagerAdapter = new Pager(getSupportFragmentManager(), pageClasses.size());

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + pageClasses.get(position).getSimpleName());
                pages[position].onPageDisplayed();
                updateUI();
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive, so pages[] stays filled for validation, getData and
        // onPageSelected.
        viewPager.setOffscreenPageLimit(getPageCount() - 1);

        // Tab taps go through changePage so the current page can defer the change. Tab selection
        // caused by the pager reaches changePage with the current index, and the guard there makes
        // it a no-op.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                FTWizard.this.changePage(tab.getPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        updateUI();
    }

    /**
     * Triggers the on first page select after the first page has had a chance to be initialized properly (ie add items)
     */
    public void triggerFirstPageSelected() {
        // ViewPager does not report the first page as selected, so subclasses call this. pages[0]
        // must already be instantiated.
        onPageChangeListener.onPageSelected(0);
    }

    public FruitTrackerApp getApp() {
        return app;
    }

    public void setApp(FruitTrackerApp app) {
        this.app = app;
    }

    public void changePage(final int indexOfRequestedPage) {
        // Requests for the page already shown do nothing. This breaks the loop between tab
        // selection and setCurrentItem.
        if (viewPager.getCurrentItem() != indexOfRequestedPage) {
            //lets the current page perform some logic first and defer the actual change to the execute
            pages[viewPager.getCurrentItem()].onPageChangeRequested(indexOfRequestedPage,
                    new ExecutePageChange() {
                        @Override public void execute() {
                            viewPager.setCurrentItem(indexOfRequestedPage, true);
                            tabLayout.setScrollPosition(indexOfRequestedPage, 0f, true);
                            updateUI();
                        }
                    });
        }
    }

    /**
     * Used to override the default layout (wizard_pager)
     *
     * @return Int for the R.layout.whatever_you_want_to_use
     */
    public int getLayoutId() {
        return R.layout.wizard_pager;
    }

    /**
     * Used to override the default "Save" text
     * @return String to be used as the button text
     */
    public String getSaveString() {
        return "Save";
    }

    public boolean validateOnPageExit() {
        return false;
    }

    public abstract int getPageCount();

    public boolean wrapPagerHeight() {
        return false;
    }

    @Override public void onBackPressed() {
        // Stepping back goes through changePage, so the current page can intercept it. Only the
        // first page leaves the activity.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            changePage(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Used to fetch the selected farm node ids from pages
     * @return ArrayList{@literal <String>} of farm node ids
     */
    public ArrayList<String> getSelectedEventFarmNodeIds() {
        return aSelectedFarmNodeIds;
    }

    /**
     * Allows for child pages to set the id of the farm nodes to the wizard
     * @param farmNodeIdArray ArrayList{@literal <String>} of farm node ids
     */
    public void setSelectedEventFarmNodeIds(ArrayList<String> farmNodeIdArray) {
        this.aSelectedFarmNodeIds = farmNodeIdArray;
    }

    /**
     * Gets all selected event nodes as a JSONObject
     * @return JSONObject of event nodes
     */
    public JSONObject getSelectedEventNodes() {
        return aSelectedEventNodes;
    }

    /**
     * Sets the JSONObject of Nodes
     * @param jsonObjectArray the selected nodes as a JSONObject
     */
    public void setSelectedEventNodes(JSONObject jsonObjectArray) {
        this.aSelectedEventNodes = jsonObjectArray;
    }

    private void updateProgress() {
        progress.setMax(pageClasses.size());
        // Progress is 1-based. For example, the third of five pages shows 3 of 5.
        progress.setProgress(viewPager.getCurrentItem() + 1);
    }

    private void updateUI() {
        updateProgress();
        if (viewPager.getCurrentItem() == pageClasses.size() - 1) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_grey600_24dp, 0);
            // Once the labels have been blanked to fit, they stay blank. Only the icons change
            // after that.
            if(!rightButton.getText().equals("")) {
                rightButton.setText(getSaveString());
            }
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
            if(!rightButton.getText().equals("")) {
                rightButton.setText("Next");
            }
        }
        //Toggle left button based on page
        leftButton.setVisibility(viewPager.getCurrentItem() == 0 ? View.INVISIBLE : View.VISIBLE);

        //Callback for when the buttons wrap their text on smaller devices
        final Runnable hideWrappedText = new Runnable() {
            @Override public void run() {
                // Runs after layout so that getLineCount reflects wrapping. If either button
                // wraps, or either is already blank, both are cleared together.
                if (rightButton.getLineCount() > 1 || leftButton.getLineCount() > 1 || rightButton
                        .getText().equals("") || leftButton.getText().equals("")) {
                    //If the text was wrapped to 2 lines, just hide the text entirely (icon will still be visible)
                    rightButton.setText("");
                    leftButton.setText("");
                }
            }
        };

        //Attempts to hide text after layout has been drawn for current device size
        rightButton.post(hideWrappedText);
        leftButton.post(hideWrappedText);
    }

    public JSONObject getDataFromPage(int pageNum) {
        JSONObject result = null;
        FTWizardPage page = pages[pageNum];
        if (page != null) {
            result = page.getData();
        }
        // Never returns null. An uncreated page or null data gives an empty object.
        return result == null ? new JSONObject() : result;
    }

    public FTWizardPage getPage(int pageNum) {
        return pages[pageNum];
    }

    public JSONObject getWizardData() {
        return getWizardData(false, false, false);
    }

    public JSONObject getWizardData(boolean andOrgId, boolean andUsrId, boolean andEventId) {
        JSONObject result = new JSONObject();
        // Merges every page's data in page order. All pages must be instantiated.
        for (FTWizardPage page : pages) {
            result = Utils.appendToJSONObject(result, page.getData());
        }
        try {
            if (andOrgId) {
                result.put("org_id", app.getCurrentOrgId());
            }
            if (andUsrId) {
                result.put("usr_id", app.getUserId());
            }
            if (andEventId && !TextUtils.isEmpty(getEventId())) {
                result.put("event_id", getEventId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public abstract void save();

    /**
     * Goes through all the pages in a Wizard and validates that the data is correct for saving
     *
     * @return Returns true if all pages are validated, false if not
     */
    public boolean arePagesValid() {
        boolean valid = true;
        // No early exit, so every page's validate() runs even after one fails.
        for (FTWizardPage page : pages) {
            if (!page.validate()) {
                valid = false;
            }
        }
        return valid;
    }

    public void addPage(Class<? extends FTWizardPage> page, String tabTitle) {
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        pageClasses.add(page);
        // The count must change before notifyDataSetChanged so the pager sees the new page.
        pagerAdapter.tabCount = pageClasses.size();
        pagerAdapter.notifyDataSetChanged();
        updateUI();
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean areFarmNodesRequired() {
        return farmNodesRequired;
    }

    public void setFarmNodesRequired(boolean farmNodesRequired) {
        this.farmNodesRequired = farmNodesRequired;
    }

    public class Pager extends FragmentPagerAdapter {

        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override public Fragment getItem(int position) {
            Fragment frag = null;
            try {
                // The page class needs a public no-argument constructor. If creation fails, the
                // error is printed and null returned.
                frag = pageClasses.get(position).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return frag;
        }

        /**
         * This also runs when an existing fragment is reattached from the FragmentManager, so the
         * wizard link and slot are refreshed every time.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            FTWizardPage fragment = (FTWizardPage) super.instantiateItem(container, position);
            // save the appropriate reference depending on position
            fragment.setWizard(FTWizard.this);
            pages[position] = fragment;
            return fragment;
        }

        @Override public int getCount() {
            return tabCount;
        }
    }
}
