/*
 * Shows a scrolling list of dated events from the data provider, one calendar year at a time, with
 * a month header row between groups of event cards. Loading starts at the current year. By default
 * it moves forward toward MAX_YEAR, and in history mode it moves backward toward MIN_YEAR. The
 * adapter holds the shared list state: the data list, the last displayed year, a query id and at
 * most one pending background task. Its refresh clears that state and requests the first year. The
 * scroll listener and each finished task call loadNextYear to append further years, and each
 * task's query id and year let results from before a refresh, or for an outdated year, be dropped.
 */
package com.vellavo.skyevents.lunarphases;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavo.aaf.billing.internal.Purchase;
import com.vellavo.aaf.rating.ApplicationRater;
import com.vellavo.aaf.templates.RecyclerViewActivity;
import com.vellavo.aaf.templates.RecyclerViewAdapter;
import com.vellavo.skyevents.R;
import com.vellavo.skyevents.dailydata.DailyDataActivity;
import com.vellavo.skyevents.lunarphases.data.DataProvider;
import com.vellavo.skyevents.solareclipses.SolarEclipsesActivity;
import com.vellavo.skyevents.worldalmanac.WorldAlmanacActivity;
import com.vellavo.skyevents.worldalmanac.data.Datum;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LunarPhasesActivity extends RecyclerViewActivity {
	/**
	 * Year bounds: forward loading stops once MAX_YEAR has been displayed, and history loading
	 * stops once MIN_YEAR has. The same bounds decide when the no-results card may appear.
	 */
	private static final int MIN_YEAR = 1998;
	private static final int MAX_YEAR = 2067;
	
	/**
	 * These two layouts are shown and hidden by the adapter and the background task through these
	 * fields, so they must be set before any adapter is created.
	 */
	private RelativeLayout loadingLayout;
	private RelativeLayout pastEventsLayout;
	/**
	 * Because shouldRefreshOnResume returns false, this flag lets onResume build the list only on
	 * the first resume.
	 */
	private boolean neverBeenRefreshed;
	/**
	 * Sets the loading direction (backward when true). The menu toggles it and the close button
	 * clears it, and each change is followed by a full refresh.
	 */
	private boolean historyMode;
	/**
	 * Read from doInBackground, so it is used off the main thread.
	 */
	private DataProvider dataProvider;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingLayout = (RelativeLayout)findViewById(R.id.recyclerViewActivity_loadingLayout);
		pastEventsLayout = (RelativeLayout)findViewById(R.id.recyclerViewActivity_pastEventsLayout);
		
		neverBeenRefreshed = true;
		historyMode = false;
		
		recyclerView.addOnScrollListener(onScrollListener);
		
		// Created here because the first refresh, and so the first task that reads it, only
		// happens in onResume, which runs after onCreate.
		dataProvider = new DataProvider();
		
		// Set the action bar's title.
		actionBar.setTitle(R.string.lunarPhasesActivity_actionBarTitle);
		
		// Open the rating dialog if conditions are met
		ApplicationRater.handleAppRating(this);
		
		// Launch the activity introduction if necessary
		introductionHandler.handleIntroduction(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// At first launch, refresh the RecyclerView.
		if(neverBeenRefreshed) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		// When no adapter is set yet, a new one is created, and its constructor starts loading. A
		// RecyclerViewAdapter already in place is reset in place. Any other adapter is swapped
		// out.
		neverBeenRefreshed = false;
		if(recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(createRecyclerViewAdapter());
		}
		else if(recyclerView.getAdapter() instanceof RecyclerViewAdapter) {
			((RecyclerViewAdapter<?>)recyclerView.getAdapter()).refresh();
		}
		else {
			RecyclerViewAdapter<?> adapter = createRecyclerViewAdapter();
			// The new adapter declares stable ids, so false is passed and existing item views are
			// not removed and recycled before the swap.
			recyclerView.swapAdapter(adapter, !adapter.hasStableIds());
		}
	}
	
	@Override
	public void onIabPurchaseFinished(Purchase purchase) {
		// Only the premium SKU changes state; any other purchase is ignored here.
		if(purchase.getSku().equals("com.vellavo.skyevents.premium")) {
			application.setPremium(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = true;
		switch(item.getItemId()) {
			case R.id.worldAlmanacActivityMenu_history: {
				// Flipping the direction needs a refresh, because the list restarts from the
				// current year in the new direction.
				historyMode = !historyMode;
				refresh();
				break;
			}
			default: {
				eventHandled = super.onOptionsItemSelected(item);
				break;
			}
		}
		return eventHandled;
	}

	@Override
	public void refreshNavigationView() {
		// Close the drawer.
		if(drawerLayout != null) {
			drawerLayout.closeDrawers();
		}
		
		// Add/refresh the navigation view if there's one.
		if(navigationView != null) {
			// Groups are cleared and re-inflated in a fixed order. The upgrade group is added only
			// for non-premium users, so it disappears on the next call after premium is set.
			navigationView.getMenu().clear();
			
			if(!application.isPremium()) {
				navigationView.inflateMenu(R.menu.drawer_group_premium_upgrade);
			}
			navigationView.inflateMenu(R.menu.drawer_group_world_almanac);
			navigationView.inflateMenu(R.menu.drawer_group_daily_data);
			navigationView.inflateMenu(R.menu.drawer_group_solar_eclipses);
			navigationView.inflateMenu(R.menu.drawer_group_twitter);
			navigationView.inflateMenu(R.menu.drawer_group_about);
		}
	}
	
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		boolean eventHandled = true;
		menuItem.setChecked(true);
		drawerLayout.closeDrawers();
		if(menuItem.getItemId() == R.id.drawer_premiumUpgradeItem) {
			// Same SKU that onIabPurchaseFinished checks for.
			buyItem("com.vellavo.skyevents.premium");
		}
		else if(menuItem.getItemId() == R.id.drawer_worldAlmanacItem) {
			Intent intent = new Intent();
			intent.setClass(this, WorldAlmanacActivity.class);
			startActivity(intent);
			// Finishing after starting the other section keeps this activity off the back stack.
			finish();
		}
		else if(menuItem.getItemId() == R.id.drawer_dailyDataItem) {
			Intent intent = new Intent();
			intent.setClass(this, DailyDataActivity.class);
			startActivity(intent);
			finish();
		}
		else if(menuItem.getItemId() == R.id.drawer_solarEclipsesItem) {
			Intent intent = new Intent();
			intent.setClass(this, SolarEclipsesActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			eventHandled = super.onNavigationItemSelected(menuItem);
		}
		return eventHandled;
	}
	
	@Override
	public void onFloatingActionButtonClick(View v) {
		LinearLayoutManager llm = (LinearLayoutManager)recyclerView.getLayoutManager();
		
		// Far down the list, the view first jumps to item 20 so the smooth scroll covers at most
		// about 20 items. For example, from item 300 it jumps to 20 and then animates to 0.
		if(llm.findFirstCompletelyVisibleItemPosition() > 20) {
			recyclerView.scrollToPosition(20);
		}
		recyclerView.smoothScrollToPosition(0);
	}
	
	/**
	 * Leaves history mode and reloads forward from the current year; the adapter's refresh then
	 * hides the past-events banner.
	 */
	public void onPastEventsCloseButtonClick(View v) {
		historyMode = false;
		refresh();
	}
	
	@Override
	public int getContentViewResourceId() {
		return R.layout.activity_lunar_phases;
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.menu_lunar_phases_activity;
	}
	
	@Override
	public RecyclerViewAdapter<?> createRecyclerViewAdapter() {
		return new WorldAlmanacActivityRecyclerViewAdapter(this);
	}
	
	@Override
	public boolean shouldRefreshOnResume() {
		// The first load is triggered by the neverBeenRefreshed check in onResume instead.
		return false;
	}
	
	@Override
	public boolean shouldRefreshOnQueryTextChange() {
		return false;
	}
	
	
	// OnScrollListener overrides
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			LinearLayoutManager llm = (LinearLayoutManager)recyclerView.getLayoutManager();
			
			// Show or hide the scroll top button depending on the first visible item.
			if(llm.findFirstCompletelyVisibleItemPosition() == 0 && floatingActionButton.getVisibility() == View.VISIBLE) {
				setVisibilityWithAnimation(floatingActionButton, View.GONE);
			}
			else if(llm.findFirstCompletelyVisibleItemPosition() != 0 && floatingActionButton.getVisibility() == View.GONE){
				setVisibilityWithAnimation(floatingActionButton, View.VISIBLE);
			}
			
			// Load next year if we reached the end of the list
			if(llm.findLastCompletelyVisibleItemPosition() == (recyclerView.getAdapter().getItemCount() - 1)) {
				logger.logMessage(getClass(), "List scrolled to bottom. Load next year.");
				((WorldAlmanacActivityRecyclerViewAdapter)recyclerView.getAdapter()).loadNextYear();
			}
		}
	};
	
	
	// RecyclerViewAdapter classes
	public static class WorldAlmanacActivityRecyclerViewAdapter extends RecyclerViewAdapter<RecyclerView.ViewHolder> {
		private LunarPhasesActivity activity;
		private Typeface typeface;
		/**
		 * Uses the default locale for month names in headers.
		 */
		private SimpleDateFormat monthYearFormatter = new SimpleDateFormat("MMMM yyyy");
		
		private List<Datum> data;
		/**
		 * -1 means nothing has been loaded since the last refresh; the next task then requests the
		 * year of now.
		 */
		private int lastDisplayedYear;
		/**
		 * Either the task that is running, or a created but not yet executed task waiting for the
		 * running one to finish.
		 */
		private QueryDataSetAsyncTask pendingTask;
		/**
		 * Set to the time of each refresh; tasks copy it so their results can be recognised as
		 * stale after a later refresh.
		 */
		private long lastQueryId;
		private Calendar now;
		
		public WorldAlmanacActivityRecyclerViewAdapter(LunarPhasesActivity activity) {
			super(activity.application);
			this.activity = activity;
			// Set in the constructor because stable ids cannot be changed once the adapter has
			// registered observers.
			this.setHasStableIds(true);
			
			// Init typeface for headers
			typeface = Typeface.createFromAsset(activity.getAssets(), application.getActivitiesTitleCustomFont());
			
			pendingTask = null;
			
			// Creating the adapter therefore clears state and starts the first background query
			// straight away.
			refresh();
		}
		
		@Override
		public synchronized void refresh() {
			activity.logger.logMethodInvocation(getClass(), "refresh");
			lastDisplayedYear = -1;
			lastQueryId = System.currentTimeMillis();
			now = Calendar.getInstance();
			
			if(data == null) {
				data = new ArrayList<Datum>();
			}
			else {
				data.clear();
			}
			activity.pastEventsLayout.setVisibility(activity.historyMode ? View.VISIBLE : View.GONE);
			notifyDataSetChanged();
			
			loadNextYear();
		}
		
		public synchronized void loadNextYear() {
			activity.logger.logMethodInvocation(getClass(), "loadNextYear");
			// && binds tighter than ||, so loading is allowed when nothing is shown yet, or going
			// forward below MAX_YEAR, or going backward above MIN_YEAR. For example, a forward
			// list ending at 2067 loads nothing more.
			if(lastDisplayedYear == -1 || !activity.historyMode && lastDisplayedYear < MAX_YEAR || activity.historyMode && lastDisplayedYear > MIN_YEAR) {
				if(pendingTask == null) {
					activity.logger.logMessage(getClass(), "Launch a new pending task");
					// With no pending task, one is started at once.
					pendingTask = new QueryDataSetAsyncTask(activity, this, lastQueryId);
					pendingTask.execute();
				}
				else {
					activity.logger.logMessage(getClass(), "Enqueue a new pending task");
					// Otherwise a new unstarted task replaces the reference, and the finishing
					// task executes it in onPostExecute. Repeated calls keep only the latest one.
					pendingTask = new QueryDataSetAsyncTask(activity, this, lastQueryId);
				}
			}
			else {
				activity.logger.logMessage(getClass(), "End of available events reached. Nothing will be loaded.");
			}
		}
		
		@Override
		public void refresh(int position) {
			// The position is ignored, so any single-item refresh reloads the whole list.
			refresh();
		}
		
		@Override
		public int getItemCount() {
			// Returns 0 while the list has not been allocated.
			return (data != null ? data.size() : 0);
		}
		
		@Override
		public long getItemId(int position) {
			// The ids must be unique across the list because the adapter declares stable ids.
			return data.get(position).id;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// One layout serves both headers and events, and the view type is ignored;
			// onBindViewHolder toggles which part is visible.
			return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_world_almanac, parent, false));
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final CardViewHolder cardViewHolder = (CardViewHolder)holder;
			Date date = new Date(data.get(position).date.getTimeInMillis());
			
			if(data.get(position).event != null) {
				// Event item
				cardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						data.get(position).showDetails = !data.get(position).showDetails;
						notifyItemChanged(position);
					}
				});
				
				cardViewHolder.addToCalendarButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens a calendar insert screen prefilled with the event time and title,
						// and with an empty description when the datum has none.
						Intent intent = new Intent(Intent.ACTION_INSERT)
								.setData(CalendarContract.Events.CONTENT_URI)
								.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, data.get(position).date.getTimeInMillis())
								.putExtra(CalendarContract.Events.TITLE, data.get(position).event)
								.putExtra(CalendarContract.Events.DESCRIPTION, data.get(position).description != null ? data.get(position).description : "");
						activity.startActivity(intent);
					}
				});
				
				cardViewHolder.cardView.setVisibility(View.VISIBLE);
				cardViewHolder.headerTextView.setVisibility(View.GONE);
				
				// Format the date and time.
				cardViewHolder.dateTextView.setText(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, Locale.getDefault()).format(date));
				
				// Event title and description.
				if(data.get(position).event != null) {
					cardViewHolder.eventTextView.setText(data.get(position).event);
				}
				else {
					cardViewHolder.eventTextView.setText("");
				}
				if(data.get(position).description != null) {
					cardViewHolder.descriptionTextView.setText(data.get(position).description);
				}
				else {
					cardViewHolder.descriptionTextView.setText("");
				}
				
				// Handle specified icons.
				if(data.get(position).iconLeft != 0) {
					cardViewHolder.iconLeft.setImageDrawable(ContextCompat.getDrawable(activity, data.get(position).iconLeft));
					cardViewHolder.iconLeft.setVisibility(View.VISIBLE);
				}
				else {
					cardViewHolder.iconLeft.setVisibility(View.GONE);
				}
				if(data.get(position).iconRight != 0) {
					cardViewHolder.iconRight.setImageDrawable(ContextCompat.getDrawable(activity, data.get(position).iconRight));
					cardViewHolder.iconRight.setVisibility(View.VISIBLE);
				}
				else {
					cardViewHolder.iconRight.setVisibility(View.GONE);
				}
				
				// Handle details view visibility
				cardViewHolder.detailsLayout.setVisibility(data.get(position).showDetails ? View.VISIBLE : View.GONE);
			}
			else {
				// Month header.
				cardViewHolder.cardView.setOnClickListener(null);
				cardViewHolder.addToCalendarButton.setOnClickListener(null);
				
				cardViewHolder.cardView.setVisibility(View.GONE);
				cardViewHolder.headerTextView.setVisibility(View.VISIBLE);
				
				// Show the month + year header.
				String dateStr = monthYearFormatter.format(date);
				// Upper-cases the first character for locales whose month names start in lower
				// case; the rest of the string is kept as formatted.
				dateStr = dateStr.substring(0, 1).toUpperCase() + dateStr.substring(1);
				cardViewHolder.headerTextView.setText(dateStr);
				cardViewHolder.headerTextView.setTypeface(typeface);
			}
		}
	}
	
	/**
	 * Caches the header and card views of one row so binding needs no lookups.
	 */
	public static class CardViewHolder extends RecyclerView.ViewHolder {
		private TextView headerTextView;
		private CardView cardView;
		private TextView dateTextView;
		private TextView eventTextView;
		private ViewGroup detailsLayout;
		private Button addToCalendarButton;
		private TextView descriptionTextView;
		private ImageView iconLeft;
		private ImageView iconRight;
		
		public CardViewHolder(View itemView) {
			super(itemView);
			headerTextView = (TextView)itemView.findViewById(R.id.headerView);
			cardView = (CardView)itemView.findViewById(R.id.cardView);
			dateTextView = (TextView)itemView.findViewById(R.id.worldAlmanacCard_dateTextView);
			eventTextView = (TextView)itemView.findViewById(R.id.worldAlmanacCard_eventTextView);
			detailsLayout = (ViewGroup)itemView.findViewById(R.id.worldAlmanacCard_detailsLayout);
			addToCalendarButton = (Button)itemView.findViewById(R.id.worldAlmanacCard_addToCalendarButton);
			descriptionTextView = (TextView)itemView.findViewById(R.id.worldAlmanacCard_descriptionTextView);
			iconLeft = (ImageView)itemView.findViewById(R.id.worldAlmanacCard_iconLeft);
			iconRight = (ImageView)itemView.findViewById(R.id.worldAlmanacCard_iconRight);
		}
	}
	
	
	// AsyncTasks
	public static class QueryDataSetAsyncTask extends AsyncTask<Void, Void, List<Datum>> {
		private WorldAlmanacActivityRecyclerViewAdapter adapter;
		private LunarPhasesActivity activity;
		/**
		 * This is a separate field from AsyncTask's own status. It is PENDING from construction
		 * and RUNNING once doInBackground starts, which lets onPostExecute tell a queued task from
		 * one that has begun.
		 */
		private Status state;
		private long queryId;
		
		private int requestedYear;
		
		public QueryDataSetAsyncTask(LunarPhasesActivity activity, WorldAlmanacActivityRecyclerViewAdapter adapter, long queryId) {
			this.activity = activity;
			this.adapter = adapter;
			this.queryId = queryId;
			this.state = Status.PENDING;
		}
		
		public Status getState() {
			return state;
		}
		
		@Override
		protected void onPreExecute() {
			activity.logger.logMethodInvocation(getClass(), "onPreExecute");
			
			// Loading UI
			if(adapter.getItemCount() == 0) {
				activity.recyclerView.setVisibility(View.GONE);
			}
			
			activity.noResultsCard.setVisibility(View.GONE);
			activity.loadingLayout.setVisibility(View.VISIBLE);
			activity.startBlinkAnimation(activity.loadingLayout);
		}
		
		@Override
		protected List<Datum> doInBackground(Void... nothing) {
			activity.logger.logMethodInvocation(getClass(), "doInBackground");
			this.state = Status.RUNNING;
			
			// Query the data set for the requested year.
			activity.logger.logMessage(getClass(), "Search query: " + activity.searchQuery);
			// The year is worked out when the task runs, from the adapter's state at that moment.
			// With the last displayed year at 2024, it is 2025 going forward or 2023 in history
			// mode.
			requestedYear = (adapter.lastDisplayedYear == -1? adapter.now.get(Calendar.YEAR) : adapter.lastDisplayedYear + (activity.historyMode ? -1 : 1));
			// A null or empty search query uses the unfiltered overload.
			return (activity.searchQuery == null || activity.searchQuery.isEmpty() ? activity.dataProvider.getDataSet(activity, requestedYear, activity.historyMode) : activity.dataProvider.getDataSet(activity, requestedYear, activity.historyMode, activity.searchQuery));
		}
		
		@Override
		protected void onPostExecute(List<Datum> results) {
			activity.logger.logMethodInvocation(getClass(), "onPostExecute");
			
			// A queued task takes precedence: these results are dropped and the queued task runs.
			// Since lastDisplayedYear has not changed, it requests the same year again.
			if(adapter.pendingTask != null && adapter.pendingTask.getState().equals(Status.PENDING)) {
				activity.logger.logMessage(getClass(), "Launch a new pending task");
				adapter.pendingTask.execute();
			}
			else if(queryId != adapter.lastQueryId) {
				activity.logger.logMessage(getClass(), "Obsolete task, ignore");
				adapter.pendingTask = null;
			}
			else if(adapter.lastDisplayedYear != -1 && requestedYear != (adapter.lastDisplayedYear + (activity.historyMode ? -1 : 1))) {
				activity.logger.logMessage(getClass(), "Obsolete task, ignore");
				adapter.pendingTask = null;
			}
			else
			{
				activity.logger.logMessage(getClass(), "Display search result");
				
				// Update the last displayed year.
				adapter.lastDisplayedYear = requestedYear;
				
				// Remove the pending task from the adapters queue
				adapter.pendingTask = null;
				
				// Hide the loading UI.
				activity.loadingLayout.setVisibility(View.GONE);
				activity.clearAnimation(activity.loadingLayout);
				
				// Add the results to the adapter's data.
				adapter.data.addAll(results);
				// The insert starts at the old size: with 12 items and 8 new results, items 12
				// through 19 are inserted. No results means a zero-length insert.
				adapter.notifyItemRangeInserted(adapter.data.size() - results.size(), results.size());
				
				// Handle the no result layout if necessary.
				if(adapter.data.isEmpty() && (!activity.historyMode && adapter.lastDisplayedYear == MAX_YEAR || activity.historyMode && adapter.lastDisplayedYear == MIN_YEAR)) {
					activity.logger.logMessage(getClass(), "Display NO RESULT message");
					activity.recyclerView.setVisibility(View.GONE);
					activity.noResultsCard.setVisibility(View.VISIBLE);
				}
				else {
					// Show the RecyclerView.
					activity.recyclerView.setVisibility(View.VISIBLE);
					activity.noResultsCard.setVisibility(View.GONE);
					
					// Load the next year if the results returned by this search doesn't fill the whole screen. 
					LinearLayoutManager llm = (LinearLayoutManager)activity.recyclerView.getLayoutManager();
					// The same bottom check as the scroll listener: when the new items do not fill
					// the screen, nothing would scroll, so the next year is requested here.
					if(llm.findLastCompletelyVisibleItemPosition() == (adapter.getItemCount() - 1)) {
						activity.logger.logMessage(getClass(), "Result does not fill the screen, load next year");
						adapter.loadNextYear();
					}
				}
			}
		}
	}
}
