/*
 * Loads a JSON array from a server into a list screen, with optional paging, sorting and an
 * empty-results panel; subclasses supply the URL, item type, adapter, messages and listeners
 * through abstract hooks. onCreate wires the ListView and its optional load-more footer, then
 * calls setup and a first refresh(false). refresh starts a NetworkTask whose parseResults builds
 * items into a local list, and whose loadIntoUI merges them into itemList only on success, then
 * sorts, redraws and toggles the empty panel. onStop detaches the footer and onRestart reloads and
 * reattaches it.
 */
package com.valsatia.fruittracker;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FTList<T> extends FTActivity {
	
	private int layoutViewResId = R.layout.general_list_view;
	
	private ListView mListView;
    private ArrayList<T> itemList;
    private GenericArrayAdapter adapter;
    private RelativeLayout mNoResultsView;
    private TextView mNoResultsMsg;
    private TextView mNoResultsInstructions;
    private Button mBtnLoadMore;
    private View mFooter;
    private Comparator<T> comparator;
    /**
     * Position of the first visible row and its top offset in pixels, saved before a load-more
     * request and restored once the new rows arrive.
     */
    private int index, top;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(layoutViewResId);
        itemList = new ArrayList<T>();
        mListView = (ListView) findViewById(android.R.id.list);
		mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(onListItemClick());
        mListView.setOnItemLongClickListener(onLongItemClick());
        // refresh calls notifyDataSetChanged on this adapter without a null check, so getAdapter
        // must return one.
        adapter = getAdapter();
    	if (hasLoadMore()) {
            mFooter = getLayoutInflater().inflate(R.layout.loadmore_footer, null);
            mListView.addFooterView(mFooter);
            mBtnLoadMore = (Button) mFooter.findViewById(R.id.loadMoreButton);
            mBtnLoadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captures the scroll state so appending rows does not jump the view; e.g.
					// with row 12 first visible at top -30, the list returns to row 12 with 30
					// pixels cut off.
					index = mListView.getFirstVisiblePosition();
					View firstRow = mListView.getChildAt(0);
					top = (firstRow == null) ? 0 : firstRow.getTop();
					refresh(true);
				}
            });
        }
        mListView.setAdapter(adapter);
        if (shouldShowNoResultsScreen()) {
        	mNoResultsView = (RelativeLayout) findViewById(R.id.noResultsView);
            mNoResultsMsg = (TextView) findViewById(R.id.noResults);
            mNoResultsInstructions = (TextView) findViewById(R.id.noResultsInstr);
    		mNoResultsView.setVisibility(View.GONE);
        }
        // Runs after the views and adapter exist and before the first load, so a subclass can
        // adjust them here, e.g. set a comparator that the first load already uses.
        setup();
        refresh(false);
	}
	
	@Override
	protected void onRestart() {
		// Reloads from scratch, then puts back the footer that onStop took off so it appears only
		// once.
		refresh(false);
    	if (hasLoadMore()) {
    		mListView.addFooterView(mFooter);
    	}
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removal is limited to lists that still carry a footer, which pairs with the re-add in
		// onRestart.
		if (mListView != null && mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mFooter);
		}
	}
	
	/**
	 * loadMore false clears the list and starts from the first page; true keeps the current rows
	 * and asks the server for the next slice.
	 */
	public void refresh(final boolean loadMore) {
		showProgressDialog(getLoadingMsg(), "Please wait...");
		if (!loadMore) {
			itemList.clear();
			// Redraws at once so stale rows vanish while the request is running.
			adapter.notifyDataSetChanged();
			// A non-null placeholder keeps itemList non-empty, so the no-results panel never shows
			// while one is supplied.
			if (getPlaceholderItem() != null) { itemList.add(getPlaceholderItem()); }
		}
		// Parsed items collect here and reach itemList only on success, so a failed parse leaves
		// the visible list unchanged.
		final ArrayList<T> parsedItems = new ArrayList<T>();
		NetworkTask getList = new NetworkTask(c, getUrl(), new AsyncInterface() {
			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess result = new NetworkResultSuccess();
				try {
            		if (!Utils.isJSONArray(resultString)) {
            			result.setSuccess(false);
            			result.setErrorMsg("Received JSONObject instead of JSONArray: " + resultString);
					} else {
                    	JSONArray jsonArray = new JSONArray(resultString);
						for (int i=0; i < jsonArray.length(); i++) {
							parsedItems.add(parseItemFromJSON(jsonArray.getJSONObject(i)));
                        }
                    }
				} catch (final Exception e) {
					// Any parse error is reported through the app and turned into a failed result,
					// which loadIntoUI shows as an error dialog.
					app.sendErrorMessage(c, e);
					e.printStackTrace();
					result.setSuccess(false);
					result.setErrorMsg(e.getMessage());
				}
				return result;
			}
			@Override
			public void loadIntoUI(NetworkResultSuccess success) {
				if (success.isSuccess()) {
					itemList.addAll(parsedItems);
					if (loadMore) {
						mListView.setSelectionFromTop(index, top); 
		        	}
					// Sorting covers the whole list, earlier pages and placeholder included, so
					// appended rows can land anywhere.
					if (getComparator() != null && !itemList.isEmpty()) {
						Collections.sort(itemList, getComparator());
					}
					adapter.notifyDataSetChanged();							
					if (shouldShowNoResultsScreen()) {
						if (itemList.isEmpty()) {
							mListView.setVisibility(View.GONE);
							mNoResultsView.setVisibility(View.VISIBLE);
							mNoResultsMsg.setText(Html.fromHtml(getNoResultsMsg()));
							mNoResultsInstructions.setText(Html.fromHtml(getNoResultsInstructions()));
						} else {
							mListView.setVisibility(View.VISIBLE);
							mNoResultsView.setVisibility(View.GONE);
						}	
					}
					dismissProgressDialog();
				} else {
					dismissProgressDialog();
					Utils.showErrorMessage(c, "Error retrieving list", "Error message: " + success.getErrorMsg(), false);
				}
			}
		});
		if (loadMore) {
			HashMap<String, String> params = new HashMap<String, String>();
	    	// The offset equals the rows already held, e.g. 20 loaded rows send start=20.
	    	params.put("start", String.valueOf(itemList.size()));
	    	getList.setNameValuePairs(params);
		}
		getList.execute((Void)null);
	}
	
	/**
	 * Gson maps the object's fields onto the class from getItemType(), building a new Gson for
	 * each item.
	 */
	public T parseItemFromJSON(JSONObject json) {
		Gson gson = new Gson();
    	return gson.fromJson(json.toString(), getItemType());
	}

	public FruitTrackerApp getApp() {
		return app;
	}

	public ArrayList<T> getItemList() {
		return itemList;
	}

	public Context getContext() {
		return c;
	}

	public void setContext(Context c) {
		this.c = c;
	}

    /**
     * Read at each load, so a comparator set later applies from the next result.
     */
    public Comparator<T> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	//Abstract
    protected abstract boolean hasLoadMore();
    protected abstract GenericArrayAdapter getAdapter();
    protected abstract String getUrl();
    protected abstract Class<T> getItemType();
    protected abstract String getNoResultsMsg();
    protected abstract String getNoResultsInstructions();
    protected abstract String getLoadingMsg();
    protected abstract boolean shouldShowNoResultsScreen();
    protected abstract AdapterView.OnItemLongClickListener onLongItemClick();
    protected abstract AdapterView.OnItemClickListener onListItemClick();
    /**
     * Default of no placeholder; overriding it adds one extra row to itemList before the results
     * of each fresh load.
     */
    protected T getPlaceholderItem() { return null; }
    //Empty method
    public void setup() { }
}
