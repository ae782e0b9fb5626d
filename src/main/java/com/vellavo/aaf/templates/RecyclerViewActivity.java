/*
 * Shows items in a RecyclerView with a search menu, and switches between the list, a no-results
 * card and a help layout by how many result items the adapter holds and whether a search query is
 * set. onCreate binds the views, picks a layout manager from the device type and orientation, and
 * reads any search intent; refresh then creates or reloads the adapter and updates which view is
 * visible. searchQuery is shared state written by search intents, the search view listener and the
 * collapse listener, and each of them calls refresh after writing it. Subclasses supply the
 * adapter and tune the behaviour through the callbacks at the end.
 */
package com.vellavo.aaf.templates;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MenuItemCompat.OnActionExpandListener;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFActivity;
import com.vellavo.aaf.security.SecuredActivity;

public class RecyclerViewActivity extends AAFActivity implements SecuredActivity {

	protected RecyclerView recyclerView;
	protected CardView noResultsCard;
	protected FloatingActionButton floatingActionButton;
	protected LinearLayout helpLayout;
	protected String searchQuery;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Instanciating all views.
		recyclerView = (RecyclerView) findViewById(R.id.recyclerViewActivity_recyclerView);
		noResultsCard = (CardView) findViewById(R.id.recyclerViewActivity_noResultsCard);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.recyclerViewActivity_floatingActionButton);
		helpLayout = (LinearLayout) findViewById(R.id.recyclerViewActivity_helpLayout);

		// Retrieving the orientation and device type.
		boolean tablet = getResources().getBoolean(R.bool.tablet);
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		recyclerView.setLayoutManager(getLayoutManager(tablet, portrait));

		// Retrieve the search query for a search.
		handleIntent(getIntent());
	}

	@Override
	public void refresh() {
		super.refresh();

		// Creating the adapter when the activity is created.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(createRecyclerViewAdapter());
		}
		else if (recyclerView.getAdapter() instanceof RecyclerViewAdapter) {
			((RecyclerViewAdapter) recyclerView.getAdapter()).refresh();
		}
		else {
			// Reached only when the current adapter is not a RecyclerViewAdapter, so a fresh
			// adapter from createRecyclerViewAdapter replaces it.
			Adapter adapter = createRecyclerViewAdapter();
			recyclerView.swapAdapter(adapter, !adapter.hasStableIds()); // Clear the recycler view pool depending on the stable ids.
		}

		// Show the no results card or not.
		if ((searchQuery != null) && (!searchQuery.isEmpty()) && (recyclerView.getAdapter().getItemCount() - getStaticItemCount() == 0)) {
			// The count leaves out getStaticItemCount items. With 3 adapter items and 3 static
			// ones the list counts as empty, and a non-empty query then shows the no-results card
			// in place of the list.
			recyclerView.setVisibility(View.GONE);
			noResultsCard.setVisibility(View.VISIBLE);
			setVisibilityWithAnimation(helpLayout, View.GONE, 250);
		}
		else if (recyclerView.getAdapter().getItemCount() - getStaticItemCount() == 0) {
			// An empty list with no query, or with an empty one, keeps the recycler view visible
			// and shows the help layout.
			recyclerView.setVisibility(View.VISIBLE);
			noResultsCard.setVisibility(View.GONE);
			setVisibilityWithAnimation(helpLayout, View.VISIBLE, 250);
		}
		else {
			recyclerView.setVisibility(View.VISIBLE);
			noResultsCard.setVisibility(View.GONE);
			setVisibilityWithAnimation(helpLayout, View.GONE, 250);
		}
		
		// Refresh the floating action button.
		setVisibilityWithAnimation(floatingActionButton, View.VISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Actions other than ACTION_SEARCH leave searchQuery and the display unchanged. A search
		// stores the query extra and refreshes at once.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
			refresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A subclass that returns 0 gets no menu from this class and falls through to the
		// inherited handling.
		if (getMenuResourceId() != 0) {
			getMenuInflater().inflate(getMenuResourceId(), menu);

			// Initializing the search action view.
			if (menu.findItem(R.id.recyclerViewActivityMenu_searchMenuItem) != null) {
				MenuItem menuItem = menu.findItem(R.id.recyclerViewActivityMenu_searchMenuItem);
				SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
				SearchView searchView = (SearchView) menuItem.getActionView();
				if (searchView != null) {
					searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
					searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					searchView.setOnQueryTextListener(new OnQueryTextListener() {
						public boolean onQueryTextSubmit(String query) {
							// Returning false leaves submission to the SearchView's default
							// handling, which goes through the searchable info set above.
							return false;
						}

						public boolean onQueryTextChange(String newText) {
							// With live refresh on, every keystroke replaces searchQuery and
							// reloads the list.
							if (shouldRefreshOnQueryTextChange()) {
								searchQuery = newText;
								refresh();
								return true;
							}
							return false;
						}
					});
				}

				// Register a callback to be invoked when this action view is expanded.
				if (! shouldRefreshOnQueryTextChange()) {
					// Without live refresh the query changes only on submission, so collapsing the
					// search view resets it to an empty string, which refresh treats as no search.
					OnActionExpandListener listener = new OnActionExpandListener() {
						public boolean onMenuItemActionExpand(MenuItem item) {
							return true; // Return true to expand the action view.
						}
						public boolean onMenuItemActionCollapse(MenuItem item) {
							searchQuery = "";
							refresh();
							return true; // Return true to collapse the action view.
						}
					};
					MenuItemCompat.setOnActionExpandListener(menuItem, listener);
				}
			}

			return true;
		}
		else {
			return super.onCreateOptionsMenu(menu);
		}
	}


	/*
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@                  @@@@@@@@@@@@@@@@@@@@
	 *@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ C A L L B A C K S @@@@@@@@@@@@@@@@@@@@@@@@@
	 * @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 *  @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
	 */

	public void onFloatingActionButtonClick(View view) {}

	public int getContentViewResourceId() {
		return R.layout.activity_recycler_view;
	}

	public int getMenuResourceId() {
		return R.menu.menu_recycler_view_activity;
	}

	/**
	 * Phone landscape and tablet portrait get a two-column grid, tablet landscape gets three
	 * columns, and phone portrait, the else branch, gets a single linear list.
	 */
	public LayoutManager getLayoutManager(boolean tablet, boolean portrait) {
		if (! tablet && ! portrait) {
			return new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
		}
		else if (tablet && portrait) {
			return new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
		}
		else if (tablet && ! portrait) {
			return new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
		}
		else {
			return new LinearLayoutManager(this);
		}
	}

	public RecyclerViewAdapter createRecyclerViewAdapter() {
		// Subclasses override this to supply the items shown; refresh passes the result straight
		// to the recycler view.
		return null;
	}

	public int getStaticItemCount() {
		// Number of adapter items that are not results. refresh subtracts it from the item count
		// before it decides whether the list is empty.
		return 0;
	}

	public boolean shouldRefreshOnQueryTextChange() {
		// True filters on every text change. False filters only on submitted searches and clears
		// the query when the search view collapses.
		return true;
	}
}
