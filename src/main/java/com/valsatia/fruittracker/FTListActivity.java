/*
 * Fetches a JSON array into a list screen the same way as a hook-driven list, but configured
 * through setters: subclasses call setUrl, setType, setAdapter, setHasLoadMore and the message
 * setters inside setUp, which onCreate runs after finding the ListView and before reading those
 * fields. refresh starts a NetworkTask whose parseResults builds items with Gson into a local
 * list, and whose loadIntoUI merges, sorts and redraws only on success. The activity also owns the
 * progress dialog opened at each load and closed when results or an error arrive. onStop removes
 * the load-more footer and onRestart reloads and restores it.
 */
package com.valsatia.fruittracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;

public abstract class FTListActivity<T> extends AppCompatActivity {
	
	/**
	 * Read by setContentView at the start of onCreate, before setUp runs, so changing it has
	 * effect only if done before onCreate.
	 */
	private int layoutViewResId = R.layout.general_list_view;
	
	//data
	private FruitTrackerApp app;
	private ListView mListView;
    private ArrayList<T> itemList;
    /**
     * Context used for the network task, the progress dialog and error reporting; defaults to the
     * activity itself.
     */
    private Context c = this;
    private ArrayAdapter<T> adapter;
    private ProgressDialog progressDialog;
    /**
     * Both flags are read right after setUp in onCreate; setting them later neither adds the
     * footer nor looks up the no-results views.
     */
    private boolean hasLoadMore, showNoResultsScreen;
    private String url, noResultsMsg, loadingMsg, noResultsInstructions;
    private RelativeLayout mNoResultsView;
    private TextView mNoResultsMsg;
    private TextView mNoResultsInstructions;
    private Class<T> listItemType;
    private Button mBtnLoadMore;
    private View mFooter;
    /**
     * First visible row position and its top pixel offset, saved before a load-more request and
     * restored after the rows arrive.
     */
    private int index, top;
    private Comparator<T> comparator;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(layoutViewResId);
        // The application object receives parse errors through sendErrorMessage.
        app = (FruitTrackerApp) getApplicationContext();
        itemList = new ArrayList<T>();
        mListView = (ListView) findViewById(android.R.id.list);
		mListView.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(onListItemClick());
        mListView.setOnItemLongClickListener(onLongItemClick());
        // setUp must supply the adapter, URL and item type here: the adapter is attached right
        // after, and refresh calls notifyDataSetChanged on it without a null check.
        setUp();
    	if (hasLoadMore) {
            mFooter = getLayoutInflater().inflate(R.layout.loadmore_footer, null);
            mListView.addFooterView(mFooter);
            mBtnLoadMore = (Button) mFooter.findViewById(R.id.loadMoreButton);
            mBtnLoadMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the scroll state so appending rows does not jump the view; e.g. row 12
					// first visible at top -30 is restored to the same spot.
					index = mListView.getFirstVisiblePosition();
					View firstRow = mListView.getChildAt(0);
					top = (firstRow == null) ? 0 : firstRow.getTop();
					refresh(true);
				}
            });
        }
        mListView.setAdapter(adapter);
        if (showNoResultsScreen) {
        	mNoResultsView = (RelativeLayout) findViewById(R.id.noResultsView);
    		mNoResultsMsg = (TextView)findViewById(R.id.noResults);
    		mNoResultsInstructions = (TextView) findViewById(R.id.noResultsInstr);
    		mNoResultsView.setVisibility(View.GONE);
        }
        refresh(false);
	}
	
	@Override
	protected void onRestart() {
		// Reloads from scratch, then re-adds the footer that onStop removed so it appears only
		// once.
		refresh(false);
    	if (hasLoadMore) {
    		mListView.addFooterView(mFooter);
    	}
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mListView != null && mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mFooter);
		}
	}
	
	public void refresh(final boolean loadMore) {
		showProgressDialog(loadingMsg, "Please wait...");
		// A fresh load empties the list and redraws at once, so stale rows vanish while the
		// request runs.
		if (!loadMore) {
			itemList.clear();
			adapter.notifyDataSetChanged();
			// A non-null placeholder keeps itemList non-empty, so the no-results panel stays
			// hidden while one is supplied.
			if (getPlaceholderItem() != null) { itemList.add(getPlaceholderItem()); }
		}
		// Items reach itemList only in loadIntoUI on success, so a failed response leaves the
		// visible list as it was.
		final ArrayList<T> parsedItems = new ArrayList<T>();
		NetworkTask getList = new NetworkTask(c, url, new AsyncInterface() {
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
							// A new Gson is built per element. Elements parsed before an exception
							// are kept out of itemList when the result fails.
							Gson gson = new Gson();
							parsedItems.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), listItemType));
                        }
                    }
				} catch (final Exception e) {
					// Parse errors are reported through the app and turned into a failed result,
					// shown later as an error dialog.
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
					// Sorts the whole list, earlier pages and placeholder included, so new rows
					// can land anywhere.
					if (getComparator() != null && !itemList.isEmpty()) {
						Collections.sort(itemList, getComparator());
					}
					adapter.notifyDataSetChanged();							
					if (showNoResultsScreen) {
						if (itemList.isEmpty()) {
							mListView.setVisibility(View.GONE);
							mNoResultsView.setVisibility(View.VISIBLE);
							mNoResultsMsg.setText(Html.fromHtml(noResultsMsg));
							mNoResultsInstructions.setText(Html.fromHtml(noResultsInstructions));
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

	protected T getPlaceholderItem() { return null; }

	/**
	 * Must be set in setUp; parseResults hands it to Gson as the target class of every element.
	 */
	public void setType(Class<T> listItemType) {
		this.listItemType = listItemType;
	}
	
	/**
	 * Returning null leaves the list with no long-click handler.
	 */
	protected AdapterView.OnItemLongClickListener onLongItemClick() { return null; }
	
    protected abstract AdapterView.OnItemClickListener onListItemClick();
    
    protected abstract void setUp();

	public FruitTrackerApp getApp() {
		return app;
	}

	public void setApp(FruitTrackerApp app) {
		this.app = app;
	}

	/**
	 * Only non-empty values replace the shown title or message, so passing null keeps the current
	 * text; with no visible dialog a new one opens.
	 */
	public void updateProgressDialog(String title, String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			if (!TextUtils.isEmpty(title)) { progressDialog.setTitle(title); }
			if (!TextUtils.isEmpty(message)) { progressDialog.setMessage(message); }
		} else {
			showProgressDialog(title, message);
		}	
	}
	
	/**
	 * Reuses a visible dialog rather than opening a second one, e.g. when refresh runs while an
	 * earlier load is still showing.
	 */
	public void showProgressDialog(String title, String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		} else {
			progressDialog = ProgressDialog.show(c, title, message);
		}
	}

	/**
	 * Skips dismissal once the activity is finishing or destroyed, since a network result can
	 * arrive after the user has left; isDestroyed requires API level 17.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing() && (!isFinishing() && !isDestroyed())) {
			progressDialog.dismiss();
		}
	}

	public ListView getListView() {
		return mListView;
	}

	public void setListView(ListView lv) {
		this.mListView = lv;
	}

	public ArrayList<T> getItemList() {
		return itemList;
	}

	/**
	 * refresh and loadIntoUI use whichever list is set here at the time they run.
	 */
	public void setItemList(ArrayList<T> itemList) {
		this.itemList = itemList;
	}

	public Context getxContext() {
		return c;
	}

	public void setContext(Context c) {
		this.c = c;
	}

	public ArrayAdapter<T> getAdapter() {
		return adapter;
	}

	/**
	 * The ListView receives the adapter only in onCreate, so a later call changes which adapter
	 * refresh notifies but not what the list displays.
	 */
	public void setAdapter(ArrayAdapter<T> adapter) {
		this.adapter = adapter;
	}

	public boolean isHasLoadMore() {
		return hasLoadMore;
	}

	public void setHasLoadMore(boolean hasLoadMore) {
		this.hasLoadMore = hasLoadMore;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNoResultsMsg() {
		return noResultsMsg;
	}

	public void setNoResultsMsg(String noResultsMsg) {
		this.noResultsMsg = noResultsMsg;
	}

	public String getNoResultsInstructions() {
		return noResultsInstructions;
	}

	public void setNoResultsInstructions(String noResultsInstructions) {
		this.noResultsInstructions = noResultsInstructions;
	}

	public String getLoadingMsg() {
		return loadingMsg;
	}

	public void setLoadingMsg(String loadingMsg) {
		this.loadingMsg = loadingMsg;
	}

	public boolean isShowNoResultsScreen() {
		return showNoResultsScreen;
	}

	public void setShowNoResultsScreen(boolean showNoResultsScreen) {
		this.showNoResultsScreen = showNoResultsScreen;
	}

	public int getLayoutViewResId() {
		return layoutViewResId;
	}

	public void setLayoutViewResId(int layoutViewResId) {
		this.layoutViewResId = layoutViewResId;
	}

	public RelativeLayout getmNoResultsView() {
		return mNoResultsView;
	}

	public void setmNoResultsView(RelativeLayout mNoResultsView) {
		this.mNoResultsView = mNoResultsView;
	}

	public TextView getmNoResultsMsg() {
		return mNoResultsMsg;
	}

	public void setmNoResultsMsg(TextView mNoResultsMsg) {
		this.mNoResultsMsg = mNoResultsMsg;
	}

	public TextView getmNoResultsInstructions() {
		return mNoResultsInstructions;
	}

	public void setmNoResultsInstructions(TextView mNoResultsInstructions) {
		this.mNoResultsInstructions = mNoResultsInstructions;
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
}
