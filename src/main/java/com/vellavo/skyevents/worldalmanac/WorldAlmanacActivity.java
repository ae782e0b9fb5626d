package com.vellavo.skyevents.worldalmanac;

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
import com.vellavo.skyevents.lunarphases.LunarPhasesActivity;
import com.vellavo.skyevents.solareclipses.SolarEclipsesActivity;
import com.vellavo.skyevents.worldalmanac.data.DataProvider;
import com.vellavo.skyevents.worldalmanac.data.Datum;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * {@link RecyclerViewActivity} used to display the events year after year.
 * 
 * An {@link AsyncTask} queries the data provider in order to extract the events.
 * They are displayed as cards in a RecyclerView.
 * 
 * Items in the RecyclerView are loaded dynamically as the user scroll down.
 * 
 */
public class WorldAlmanacActivity extends RecyclerViewActivity {

    /*
     Implementation of the RecyclerViewAdapter for this WorldAlmanacActivity
     */
    public static class WorldAlmanacActivityRecyclerViewAdapter extends RecyclerViewAdapter<RecyclerView.ViewHolder> {

        /*
         Activity using this adapter
         */
        private WorldAlmanacActivity activity;

        /*
         Typeface used for headers
         */
        private Typeface typeface;

        /*
         Data that is displayed in the RecyclerView
         */
        private List<Datum> data;

        /*
         Contains the id of the last query that was submitted to the async task
         */
        private long lastQueryId;

        /*
         Contains the date of the last refresh
         */
        private Calendar now;

        /*
         Reference to the last year that was displayed
         */
        private int lastDisplayedYear;

        /*
         Reference to the pending task, if there is one
         */
        private QueryDataSetAsyncTask pendingTask;

        /*
         Formatter used to format dates in headers
         */
        private SimpleDateFormat monthYearFormatter = new SimpleDateFormat("MMMM yyyy");

        /**
         *
         * @param activity activity which uses this adapter
         */
        public WorldAlmanacActivityRecyclerViewAdapter(WorldAlmanacActivity activity) {

            // The base adapter stores the application; the typeface line below reads it as
            // `application`, so this call must stay first.
            super(activity.application);

            this.activity = activity;

            // Row ids come from Datum.id, so ids must be unique within the list for RecyclerView
            // to keep track of rows.
            setHasStableIds(true);

            typeface = Typeface.createFromAsset(activity.getAssets(), application.getActivitiesTitleCustomFont());

            // This must be null before refresh() runs, because loadNextYear() starts a task only
            // when none is pending.
            pendingTask = null;

            refresh();
        }

        /**
         * Refresh the list.
         */
        @Override
        public synchronized void refresh() {

            activity.logger.logMethodInvocation(getClass(), "refresh");
            
            // -1 means no year shown yet, so the next task asks for the current year from `now`
            // instead of a neighbouring one.
            lastDisplayedYear = -1;
            // Token for this refresh: tasks carry the id they were created with, and onPostExecute
            // drops results whose id no longer matches.
            lastQueryId = System.currentTimeMillis();
            now = Calendar.getInstance();

            // The same list is cleared and reused rather than replaced.
            if(data == null) {
                data = new ArrayList<>();
            }else {
                data.clear();
            }

            // Show or hide the header for past events
            activity.pastEventsLayout.setVisibility(activity.historyMode ? View.VISIBLE : View.GONE);

            // The cleared list is announced before the first year is queued, so no stale rows stay
            // bound while loading.
            notifyDataSetChanged();

            loadNextYear();
        }

        /*
         Append the next year into the list.
         */
        public synchronized void loadNextYear() {

            activity.logger.logMethodInvocation(getClass(), "loadNextYear");
            
            // Stops at the range edge for the current direction: forward stops once MAX_YEAR is
            // shown, history stops once MIN_YEAR is shown. The -1 check lets the first year load
            // whatever its value.
            if(lastDisplayedYear != -1 && ((!activity.historyMode && lastDisplayedYear >= MAX_YEAR) || (activity.historyMode && lastDisplayedYear <= MIN_YEAR))) {
                activity.logger.logMessage(getClass(), "End of available events reached. Nothing will be loaded.");
                return;
            }
            
            // At most one task runs at a time. If one is already running, the new task only
            // replaces pendingTask and is started from the running task's onPostExecute.
            if(pendingTask == null) {
                activity.logger.logMessage(getClass(), "Launch a new pending task");
                
                pendingTask = new QueryDataSetAsyncTask(activity, this, lastQueryId);
                pendingTask.execute();
            }else {
                activity.logger.logMessage(getClass(), "Enqueue a new pending task");
                // Repeated calls while a task runs overwrite each other, so only the newest queued
                // task is ever started.
                pendingTask  = new QueryDataSetAsyncTask(activity, this, lastQueryId);
            }
        }

        @Override
        public void refresh(int itemPosition) {

            // The position is ignored; the whole list is reloaded.
            refresh();
        }

        @Override
        public int getItemCount() {

            return data != null ? data.size() : 0;
        }

        @Override
        public long getItemId(int position) {

            return data.get(position).id;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // One layout serves both month headers and event cards; onBindViewHolder shows one
            // part and hides the other.
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_world_almanac, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            CardViewHolder viewHolder = (CardViewHolder) holder;

            Date date = new Date(data.get(position).date.getTimeInMillis());

            // A Datum without an event is a month header row.
            if(data.get(position).event != null) {

                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Toggles the expanded state stored on the Datum, so it survives
                        // recycling, then rebinds only this row.
                        data.get(position).showDetails = !data.get(position).showDetails;

                        notifyItemChanged(position);
                    }
                });

                viewHolder.addToCalendarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The calendar app receives only a start time, title and description. A
                        // null description is sent as an empty string.
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, data.get(position).date.getTimeInMillis())
                        .putExtra(CalendarContract.Events.TITLE, data.get(position).event)
                        .putExtra(CalendarContract.Events.DESCRIPTION, data.get(position).description != null ? data.get(position).description : "");

                        activity.startActivity(intent);
                    }
                });

                viewHolder.cardView.setVisibility(View.VISIBLE);
                viewHolder.headerTextView.setVisibility(View.GONE);

                viewHolder.dateTextView.setText(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, Locale.getDefault()).format(date));
                viewHolder.eventTextView.setText(data.get(position).event != null ? data.get(position).event : "");
                viewHolder.descriptionTextView.setText(data.get(position).description != null ? data.get(position).description : "");

                if(data.get(position).iconLeft != 0) {
                    viewHolder.iconLeft.setImageDrawable(ContextCompat.getDrawable(activity, data.get(position).iconLeft));
                    viewHolder.iconLeft.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.iconLeft.setVisibility(View.GONE);
                }

                if(data.get(position).iconRight != 0) {
                    viewHolder.iconRight.setImageDrawable(ContextCompat.getDrawable(activity, data.get(position).iconRight));
                    viewHolder.iconRight.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.iconRight.setVisibility(View.GONE);
                }

                viewHolder.detailsLayout.setVisibility(data.get(position).showDetails ? View.VISIBLE : View.GONE);

            }else {

                // Holders are recycled between event and header rows, so listeners from a previous
                // event binding must be removed.
                viewHolder.cardView.setOnClickListener(null);
                viewHolder.addToCalendarButton.setOnClickListener(null);

                viewHolder.cardView.setVisibility(View.GONE);
                viewHolder.headerTextView.setVisibility(View.VISIBLE);

                String headerText = monthYearFormatter.format(date);
                // Capitalises the first letter, since some locales give lowercase month names;
                // "janvier 2020" becomes "Janvier 2020".
                headerText = headerText.substring(0, 1).toUpperCase() + headerText.substring(1);

                viewHolder.headerTextView.setText(headerText);
                viewHolder.headerTextView.setTypeface(typeface);
            }
        }
    }

    /*
     * Implementation of the ViewHolder for the CardView which contains the data of one single event.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        /*
         Reference to the CardView which contains the event
         */
        private CardView cardView;

        /*
         Reference to the TextView which contains the name of the event
         */
        private TextView eventTextView;

        /*
         Reference to the TextView which contains the date of the event
         */
        private TextView dateTextView;

        /*
         Reference to the button which add the event to the calendar application
         */
        private Button addToCalendarButton;

        /*
         Reference to the TextView which contains the description of the event
         */
        private TextView descriptionTextView;

        /*
         Reference to the Layout which contains the details of the event
         */
        private ViewGroup detailsLayout;

        /*
         Reference to the TextView which contains the header (month and year)
         */
        private TextView headerTextView;

        /*
         Reference to the icon displayed on the left
         */
        private ImageView iconLeft;

        /*
         Reference to the icon displayed on the right
         */
        private ImageView iconRight;

        public CardViewHolder(View cardView) {

            super(cardView);

            this.headerTextView = (TextView) cardView.findViewById(R.id.headerView);
            this.cardView = (CardView) cardView.findViewById(R.id.cardView);
            this.dateTextView = (TextView) cardView.findViewById(R.id.worldAlmanacCard_dateTextView);
            this.eventTextView = (TextView) cardView.findViewById(R.id.worldAlmanacCard_eventTextView);
            this.detailsLayout = (ViewGroup) cardView.findViewById(R.id.worldAlmanacCard_detailsLayout);
            this.addToCalendarButton = (Button) cardView.findViewById(R.id.worldAlmanacCard_addToCalendarButton);
            this.descriptionTextView = (TextView) cardView.findViewById(R.id.worldAlmanacCard_descriptionTextView);
            this.iconLeft = (ImageView) cardView.findViewById(R.id.worldAlmanacCard_iconLeft);
            this.iconRight = (ImageView) cardView.findViewById(R.id.worldAlmanacCard_iconRight);
        }
    }

    public static class QueryDataSetAsyncTask extends AsyncTask<Void, Void, List<Datum>> {

        /**
         * Reads this class's own field, not AsyncTask.getStatus(). It stays PENDING from
         * construction until doInBackground starts.
         */
        public AsyncTask.Status getState() {

            return state;
        }

        private WorldAlmanacActivity activity;

        private WorldAlmanacActivityRecyclerViewAdapter adapter;

        private int requestedYear;

        private AsyncTask.Status state;

        private long queryId;

        public QueryDataSetAsyncTask(WorldAlmanacActivity activity, WorldAlmanacActivityRecyclerViewAdapter adapter, long queryId) {

            this.activity = activity;
            this.adapter = adapter;
            this.queryId = queryId;

            state = Status.PENDING;
        }

        @Override
        protected void onPreExecute() {

            activity.logger.logMethodInvocation(getClass(), "onPreExecute");
            
            // Existing rows stay visible while a following year loads; the list is hidden only
            // when it is empty.
            if(adapter.getItemCount() == 0) {
                activity.recyclerView.setVisibility(View.GONE);
            }

            activity.noResultsCard.setVisibility(View.GONE);
            activity.loadingLayout.setVisibility(View.VISIBLE);

            activity.startBlinkAnimation(activity.loadingLayout);
        }

        @Override
        protected List<Datum> doInBackground(Void... arg) {

            activity.logger.logMethodInvocation(getClass(), "doInBackground");
            
            state = Status.RUNNING;
            
            activity.logger.logMessage(getClass(), "Search query: " + activity.searchQuery);
            
            // The year is worked out when the task runs, not when it is queued. A queued task
            // therefore follows whatever year was displayed by then, for example 2020 then 2021
            // forward, or 2020 then 2019 in history mode.
            requestedYear = (adapter.lastDisplayedYear == -1) ?
                            adapter.now.get(Calendar.YEAR) :
                            adapter.lastDisplayedYear + (activity.historyMode ? -1 : 1);

            // An empty search query is treated the same as no query.
            return activity.searchQuery != null && !activity.searchQuery.isEmpty() ?
                    activity.dataProvider.getDataSet(activity, requestedYear, activity.historyMode, activity.searchQuery) :
                    activity.dataProvider.getDataSet(activity, requestedYear, activity.historyMode);
        }

        @Override
        protected void onPostExecute(List<Datum> result) {

            activity.logger.logMethodInvocation(getClass(), "onPostExecute");
            
            // Another task was queued while this one ran. The queued task is started and this
            // task's result is dropped; the queued task works out its year again from
            // lastDisplayedYear.
            if(adapter.pendingTask != null && adapter.pendingTask.getState().equals(Status.PENDING)) {
                activity.logger.logMessage(getClass(), "Launch a new pending task");
                 adapter.pendingTask.execute();
            }else if(queryId != adapter.lastQueryId) {
                activity.logger.logMessage(getClass(), "Obsolete task, ignore");
                adapter.pendingTask = null;
            }else if(adapter.lastDisplayedYear == -1 || requestedYear == adapter.lastDisplayedYear + (activity.historyMode ? -1 : 1)){
                activity.logger.logMessage(getClass(), "Display search result");
                
                adapter.lastDisplayedYear = requestedYear;
                adapter.pendingTask = null;

                activity.loadingLayout.setVisibility(View.GONE);
                activity.clearAnimation(activity.loadingLayout);
                
                adapter.data.addAll(result);
                // The range starts at the old size. With 40 rows and 12 new ones, the start is 40
                // and the count is 12.
                adapter.notifyItemRangeInserted(adapter.data.size() - result.size(), result.size());

                // The no-results card appears only when nothing was found in any year up to the
                // range edge. An empty year before that falls through to the check below and loads
                // the next year.
                if(adapter.data.isEmpty() && ((!activity.historyMode && adapter.lastDisplayedYear == MAX_YEAR) || (activity.historyMode && adapter.lastDisplayedYear == MIN_YEAR))) {
                    activity.logger.logMessage(getClass(), "Display NO RESULT message");

                    activity.recyclerView.setVisibility(View.GONE);
                    activity.noResultsCard.setVisibility(View.VISIBLE);
                }else {
                    activity.recyclerView.setVisibility(View.VISIBLE);
                    activity.noResultsCard.setVisibility(View.GONE);

                    LinearLayoutManager layoutManager = (LinearLayoutManager) activity.recyclerView.getLayoutManager();

                    // If the list does not fill the screen, the next year is loaded without
                    // waiting for a scroll. With an empty list both sides are -1
                    // (RecyclerView.NO_POSITION), so an empty year also moves on.
                    if(layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                        activity.logger.logMessage(getClass(), "Result does not fill the screen, load next year");
                        adapter.loadNextYear();
                    }

                }

            }else {
                activity.logger.logMessage(getClass(), "Obsolete task, ignore");
                adapter.pendingTask = null;
            }
        }
    }

    /*
     Listener called when the user scroll through the list
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // The button is hidden while the first row is fully visible and shown otherwise. The
            // visibility checks avoid restarting the animation on every scroll event.
            if(layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && floatingActionButton.getVisibility() == View.VISIBLE) {

                setVisibilityWithAnimation(floatingActionButton, View.GONE);

            } else if(layoutManager.findFirstCompletelyVisibleItemPosition() != 0 && floatingActionButton.getVisibility() == View.GONE) {

                setVisibilityWithAnimation(floatingActionButton, View.VISIBLE);
            }

            // Fires on every scroll event at the bottom; loadNextYear() absorbs repeats by
            // replacing the queued task.
            if(layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                
                logger.logMessage(getClass(), "List scrolled to bottom. Load next year.");
                
                ((WorldAlmanacActivityRecyclerViewAdapter) recyclerView.getAdapter()).loadNextYear();
            }
        }
    };

    /*
     Header used to indicate that the user is browsing events of past years
     */
    private RelativeLayout pastEventsLayout;

    /*
     Layout used to indicate that new events are loading
     */
    private RelativeLayout loadingLayout;

    /*
     Data provider used to query astronomical data
     */
    private DataProvider dataProvider;

    /*
     Indicate if the list has never been refreshed yet
     */
    private boolean neverBeenRefreshed;

    /*
    Indicate if the activity is currently browsing history
     */
    private boolean historyMode;

    /*
     Maximum selectable year
     */
    private static final int MAX_YEAR = 2067;

    /*
         Minimum selectable year
         */
    private static final int MIN_YEAR = 1998;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retrieve and save references to UI elements
        loadingLayout = (RelativeLayout) findViewById(R.id.recyclerViewActivity_loadingLayout);
        pastEventsLayout = (RelativeLayout) findViewById(R.id.recyclerViewActivity_pastEventsLayout);

        // The first load is deferred to onResume, which runs after onCreate has finished.
        neverBeenRefreshed = true;
        historyMode = false;

        // Register listeners
        recyclerView.addOnScrollListener(onScrollListener);

        // Instantiate the data provider
        dataProvider = new DataProvider();

        // Set the title of the action bar
        actionBar.setTitle(R.string.worldAlmanacActivity_actionBarTitle);

        // Perform application rating handling
        ApplicationRater.handleAppRating(this);

        // Handle introduction to this activity
        introductionHandler.handleIntroduction(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Refresh the list if required
        if(neverBeenRefreshed) {
            refresh();
        }
    }

    @Override
    public void refresh() {

        neverBeenRefreshed = false;

        if(recyclerView.getAdapter() == null) {

            // If the RecyclerView has no adapter, create it
            RecyclerViewAdapter adapter = createRecyclerViewAdapter();

            recyclerView.setAdapter(adapter);
        }else if(recyclerView.getAdapter() instanceof RecyclerViewAdapter) {

            // If the adapter already exists, simply refresh it
            ((RecyclerViewAdapter) recyclerView.getAdapter()).refresh();

        }else {

            // If the adapter is not a RecyclerViewAdapter,
            // we must replace the old adapter by a new one
            RecyclerViewAdapter adapter = createRecyclerViewAdapter();

            // Old views are removed and recycled only when the new adapter lacks stable ids.
            recyclerView.swapAdapter(adapter, !adapter.hasStableIds());
        }
    }

    /*
     IAB: purchase finished
     */
    @Override
    public void onIabPurchaseFinished(Purchase purchase) {

        // If the user has bought premium subscription, give him premium features
        if(purchase.getSku().equals("com.vellavo.skyevents.premium")) {
            application.setPremium(true);
        }
    }

    /*
     The user has selected an item in the menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The user wants to toggle the browsing of past events
            case R.id.worldAlmanacActivityMenu_history:

                // refresh() resets the list and shows or hides the past-events header for the new
                // direction.
                historyMode = !historyMode;

                refresh();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     Refresh the navigation view
     */
    @Override
    public void refreshNavigationView() {

        if(drawerLayout != null) {
            drawerLayout.closeDrawers();
        }

        if(navigationView != null) {
            // Clearing first stops the groups below from piling up on each call.
            navigationView.getMenu().clear();

            if(!application.isPremium()) {
                navigationView.inflateMenu(R.menu.drawer_group_premium_upgrade);
            }

            navigationView.inflateMenu(R.menu.drawer_group_lunar_phases);
            navigationView.inflateMenu(R.menu.drawer_group_daily_data);
            navigationView.inflateMenu(R.menu.drawer_group_solar_eclipses);
            navigationView.inflateMenu(R.menu.drawer_group_twitter);
            navigationView.inflateMenu(R.menu.drawer_group_about);
        }
    }

    /*
     The user has clicked in one item in the navigation view
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        menuItem.setChecked(true);

        drawerLayout.closeDrawers();

        if(menuItem.getItemId() == R.id.drawer_premiumUpgradeItem) {

            // The user wants to purchase the premium subscription
            buyItem("com.vellavo.skyevents.premium");

        }else if(menuItem.getItemId() == R.id.drawer_lunarPhasesItem) {

            // The user wants to browse most recent lunar phases
            Intent intent = new Intent();
            intent.setClass(this, LunarPhasesActivity.class);
            startActivity(intent);

            // This activity is finished so it does not stay on the back stack behind the chosen
            // screen.
            finish();

        }else if(menuItem.getItemId() == R.id.drawer_dailyDataItem) {

            // The user wants to see astronomical data for a precise day
            Intent intent = new Intent();
            intent.setClass(this, DailyDataActivity.class);
            startActivity(intent);

            finish();

        }else if(menuItem.getItemId() == R.id.drawer_solarEclipsesItem) {

            // The user wants to browse most recent solar eclipses
            Intent intent = new Intent();
            intent.setClass(this, SolarEclipsesActivity.class);
            startActivity(intent);

            finish();

        }else {
            return super.onNavigationItemSelected(menuItem);
        }

        return true;
    }

    /*
     Clicking on the floating action button returns to the top of the list.
     */
    @Override
    public void onFloatingActionButtonClick(View view) {

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // If the first visible item belongs to the 20 first items, we scroll smoothly.
        // Else, we immediately jump to position 20 from where we will scroll smoothly.
        if(layoutManager.findFirstCompletelyVisibleItemPosition() > 20) {
            // Jumping to row 20 first keeps the smooth scroll to the top short on long lists.
            recyclerView.scrollToPosition(20);
        }

        recyclerView.smoothScrollToPosition(0);
    }

    /*
     Leave history mode and go back to upcoming events
     */
    public void onPastEventsCloseButtonClick(View view) {
        historyMode = false;
        refresh();
    }

    /*
     Set the layout resource of this activity
     */
    @Override
    public int getContentViewResourceId() {

        return R.layout.activity_world_almanac;
    }

    /*
     Inflate the menu used by this activity
     */
    @Override
    public int getMenuResourceId() {

        return R.menu.menu_world_almanac_activity;
    }

    /*
     Create the RecyclerView adapter used by this activity
     */
    @Override
    public RecyclerViewAdapter createRecyclerViewAdapter() {

        return new WorldAlmanacActivityRecyclerViewAdapter(this);
    }

    /*
     The list will not refresh when the user goes back to this activity
     */
    @Override
    public boolean shouldRefreshOnResume() {

        // Together with neverBeenRefreshed, the list loads once and then reloads only on an
        // explicit refresh.
        return false;
    }

    /*
     The list will not be refreshed until the user submits his query
     */
    @Override
    public boolean shouldRefreshOnQueryTextChange() {

        return false;
    }
}
