/*
 * Shows upcoming solar eclipses for one location as a list of month headers and expandable cards.
 * The location comes either from a one-shot fused location fix or from a point picked on the map
 * screen. Startup connects a Play services client; once it is connected, and while the loading
 * screen is up, the activity asks for location permission and a fix, stores the coordinates in the
 * shared volatile location field and calls refresh. refresh checks connectivity and then has the
 * adapter start a QueryDataSetAsyncTask, which fetches the data set from DataProvider off the main
 * thread and hands it back to the adapter. The adapter and the task share the pendingTask slot, so
 * at most one follow-up query waits behind a running one.
 */
package com.vellavo.skyevents.solareclipses;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavo.aaf.application.AAFDialogFragment;
import com.vellavo.aaf.billing.internal.Purchase;
import com.vellavo.aaf.rating.ApplicationRater;
import com.vellavo.aaf.templates.RecyclerViewActivity;
import com.vellavo.aaf.templates.RecyclerViewAdapter;
import com.vellavo.skyevents.R;
import com.vellavo.skyevents.dailydata.DailyDataActivity;
import com.vellavo.skyevents.lunarphases.LunarPhasesActivity;
import com.vellavo.skyevents.maps.SkyEventsMapsActivity;
import com.vellavo.skyevents.solareclipses.data.DataProvider;
import com.vellavo.skyevents.solareclipses.data.Datum;
import com.vellavo.skyevents.worldalmanac.WorldAlmanacActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own Play services connection callback and location listener, so the client built in
 * onCreate reports back to the methods below.
 */
public class SolarEclipsesActivity extends RecyclerViewActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * The request codes only need to differ from one another, so onRequestPermissionsResult and
     * onActivityResult can tell which request returned.
     */
    private static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE = 666;
    private static final int MAPS_ACTIVITY_REQUEST_CODE = 777;
    /**
     * Argument key under which showErrorDialog passes the error code to ErrorDialogFragment.
     */
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Bundle key that carries mResolvingError across recreation; onSaveInstanceState writes it and
     * onCreate reads it.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * True while a resolution screen or error dialog for a failed connection is showing.
     * onConnectionFailed does nothing while it is set, so a second failure does not open a second
     * screen.
     */
    private boolean mResolvingError = false;
    private GoogleApiClient googleApiClient;
    private DataProvider dataProvider;
    /**
     * Written on the main thread and read by QueryDataSetAsyncTask.doInBackground on a worker
     * thread, hence volatile. It is null only until the first fix or map pick, and while it is
     * null the adapter starts no query.
     */
    private volatile LatLng location;
    private RelativeLayout loadingLayout;
    private LinearLayout locationExplanationLayout;
    private CardView noInternetConnectionCard;

    //region [Initialization]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the flag so that a resolution already in progress before recreation is not
        // started again.
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        loadingLayout = (RelativeLayout) findViewById(R.id.recyclerViewActivity_loadingLayout);
        locationExplanationLayout = (LinearLayout) findViewById(R.id.recyclerViewActivity_locationExplanationLayout);
        noInternetConnectionCard = (CardView) findViewById(R.id.solarEclipsesActivity_noInternetConnectionCard);
        dataProvider = new DataProvider();

        actionBar.setTitle(R.string.solarEclipsesActivity_actionBarTitle);

        ApplicationRater.handleAppRating(this);

        introductionHandler.handleIntroduction(this);

        location = null;

        // Builds the client only once, with its callbacks sent to this activity; connect and
        // disconnect are tied to onStart and onStop.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        // Connecting here makes onConnected run each time the activity becomes visible, and
        // onConnected is what triggers the first location fetch.
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        cancelAllRequests();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE:
                // An empty result array means the request was interrupted, which is treated like a
                // denial: the loading screen, the list and any old rows give way to the location
                // explanation.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    this.cancelAllRequests();
                    loadingLayout.setVisibility(View.GONE);
                    clearAnimation(loadingLayout);
                    recyclerView.setVisibility(View.GONE);
                    locationExplanationLayout.setVisibility(View.VISIBLE);

                    SolarEclipsesActivityRecyclerViewAdapter adapter = (SolarEclipsesActivityRecyclerViewAdapter) recyclerView.getAdapter();

                    if (adapter != null && adapter.data != null) {
                        adapter.data.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On a grant, old rows are cleared and updates are requested;
                    // onLocationChanged takes over once a fix arrives.
                    this.cancelAllRequests();
                    locationExplanationLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    SolarEclipsesActivityRecyclerViewAdapter adapter = (SolarEclipsesActivityRecyclerViewAdapter) recyclerView.getAdapter();

                    if (adapter != null && adapter.data != null) {
                        adapter.data.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Asks for high-accuracy fixes every 5000 ms, and no more often than every
                        // 1000 ms. onLocationChanged removes the updates after the first non-null
                        // fix, so in effect only one fix is used.
                        LocationRequest locationRequest = LocationRequest.create()
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                .setInterval(5000)
                                .setFastestInterval(1000);

                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                    }
                }
                break;
        }
    }

    @Override
    public void refresh() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no network at all.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();

        // When offline, every content view is hidden and only the no-internet card shows. No query
        // starts, so the screen stays this way until refresh runs again while online.
        if (!isConnected) {
            recyclerView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noResultsCard.setVisibility(View.GONE);
            noInternetConnectionCard.setVisibility(View.VISIBLE);
        }
        else {
            noInternetConnectionCard.setVisibility(View.GONE);

            // The first call creates the adapter, whose constructor runs its own refresh; later
            // calls reuse the adapter and start a new query through it.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(createRecyclerViewAdapter());
            } else if (recyclerView.getAdapter() instanceof RecyclerViewAdapter) {
                ((RecyclerViewAdapter) recyclerView.getAdapter()).refresh();
            } else {
                // Any other adapter type is replaced. The new adapter reports stable ids, so
                // swapAdapter receives false and keeps the existing views.
                RecyclerViewAdapter newRecyclerViewAdapter = createRecyclerViewAdapter();

                recyclerView.swapAdapter(newRecyclerViewAdapter, !newRecyclerViewAdapter.hasStableIds());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a resolution screen ends the resolving state. Only a successful
        // resolution triggers a new connect, and not while the client is already connecting or
        // connected.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;

            if (resultCode == RESULT_OK && !googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
        }
        else if (requestCode == MAPS_ACTIVITY_REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_OK:
                    // A missing extra reads as 0, so the map result must carry both coordinates.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);

                    // The picked point replaces any earlier fix and starts a new query. Other
                    // result codes, such as a cancelled map, leave the current location and list
                    // unchanged.
                    location = new LatLng(latitude, longitude);

                    refresh();

                    displaySnackbarNow(R.string.solarEclipsesActivity_toastSpecifiedLocation);
                    break;
            }
        }
    }

    /**
     * Without the permission, shows the explanation instead of the list. With force false, the
     * system prompt is requested only when no rationale needs showing; otherwise the explanation
     * stays up until the my-location button calls with true, which always asks. With the
     * permission and a connected client, clears the list and requests location updates; with the
     * permission but no connection, nothing happens here.
     */
    private void getUserCurrentLocationAndRefresh(boolean forceRequestPermissions) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            loadingLayout.setVisibility(View.GONE);
            clearAnimation(loadingLayout);
            recyclerView.setVisibility(View.GONE);
            locationExplanationLayout.setVisibility(View.VISIBLE);

            if (forceRequestPermissions || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else if (googleApiClient.isConnected()) {
            // While the client still connects, onConnected comes back here.
            noInternetConnectionCard.setVisibility(View.GONE);
            locationExplanationLayout.setVisibility(View.GONE);

            // Old rows are removed first, so entries for the previous location do not stay on
            // screen while waiting for the new fix.
            SolarEclipsesActivityRecyclerViewAdapter adapter = (SolarEclipsesActivityRecyclerViewAdapter) recyclerView.getAdapter();

            if (adapter != null && adapter.data != null) {
                adapter.data.clear();
                adapter.notifyDataSetChanged();
            }

            recyclerView.setVisibility(View.VISIBLE);

            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5000)
                    .setFastestInterval(1000);

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Acts only while the loading screen is visible. A reconnect after a finished load, when
        // onApiCallsCompleted has hidden that screen, therefore does not reload the list. With a
        // stored location a plain refresh is enough; otherwise a fix is requested without forcing
        // the permission prompt.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            if (location == null) {
                getUserCurrentLocationAndRefresh(false);
            } else {
                refresh();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /*
    **  Tries to resolve the connection failure, otherwise shows an error dialog
    */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // The flag keeps repeated failures from stacking screens. It is cleared in
        // onActivityResult or when the error dialog is dismissed.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    googleApiClient.connect();
                }
            } else {
                // With no resolution available, the error code goes to a dialog, and the flag
                // stays set until that dialog is dismissed.
                showErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Reads the error code from its arguments, which the fragment manager keeps when it recreates
     * the fragment.
     */
    public static class ErrorDialogFragment extends AAFDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);

            // The dialog's own resolve action reports back through onActivityResult with
            // REQUEST_RESOLVE_ERROR.
            return GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        /**
         * Dismissing clears the activity's flag so that a later failure can show a screen again.
         * The cast requires the fragment to be attached to this activity type.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((SolarEclipsesActivity) getActivity()).mResolvingError = false;
        }
    }
    //endregion

    //region [Java events capture]

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix ends the updates, stores the coordinates in the shared field,
        // starts a query and then reports the coordinates in a snackbar.
        if (location != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            this.location = new LatLng(location.getLatitude(), location.getLongitude());
            refresh();
            displaySnackbarNow(R.string.solarEclipsesActivity_toastCurrentLocation);
        }
    }

    /**
     * The message resource must have two format slots, filled with latitude and longitude as text;
     * for a location at 48.85, 2.35 they receive "48.85" and "2.35". location must already be set,
     * which both callers ensure by assigning it just before.
     */
    private void displaySnackbarNow(int messageResourceId) {
        this.displaySnackbarNow(
                String.format(getString(messageResourceId), Double.toString(location.latitude), Double.toString(location.longitude)),
                5000,
                android.R.string.ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ignore
                    }
                }
        );

        // After the inherited helper shows the snackbar, its text view is restyled to size 10, up
        // to 10 lines, in white.
        TextView snackbarTextView = (TextView) ((Snackbar.SnackbarLayout) displayedSnackBar.getView()).findViewById(R.id.snackbar_text);

        snackbarTextView.setTextSize(10);
        snackbarTextView.setMaxLines(10);
        snackbarTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Hides the loading screen once the data calls are done. A visible explanation means the
     * permission is missing, so then neither the list nor the no-results card is shown. Otherwise
     * an empty adapter shows the no-results card. The adapter must already exist when this runs.
     */
    public void onApiCallsCompleted() {
        loadingLayout.setVisibility(View.GONE);
        this.clearAnimation(loadingLayout);

        if (locationExplanationLayout.getVisibility() == View.GONE) {
            if (recyclerView.getAdapter().getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
                noResultsCard.setVisibility(View.VISIBLE);
            } else {
                noResultsCard.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(Purchase purchase) {
        // Only this SKU unlocks premium; any other purchase leaves the flag unchanged.
        if (purchase.getSku().equals("com.vellavo.skyevents.premium")) {
            application.setPremium(true);
        }
    }

    /**
     * Passes true so that a tap always shows the permission prompt when the grant is missing.
     */
    public void onMyLocationButtonClick(View view) {
        getUserCurrentLocationAndRefresh(true);
    }

    /**
     * Passes the current coordinates so the map can start there; when no location is known yet,
     * the extras are left out. The result comes back to onActivityResult under
     * MAPS_ACTIVITY_REQUEST_CODE.
     */
    public void onMapButtonClick(View view) {
        Intent intent = new Intent();

        intent.setClass(this, SkyEventsMapsActivity.class);

        if (location != null) {
            intent.putExtra("latitude", location.latitude);
            intent.putExtra("longitude", location.longitude);
        }

        startActivityForResult(intent, MAPS_ACTIVITY_REQUEST_CODE);
    }

    //endregion

    //region [Menu and navigation drawer]

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.solarEclipsesActivityMenu_myLocationMenuItem:
                // Menu items reuse the button handlers, and passing null works because neither
                // handler reads the view.
                onMyLocationButtonClick(null);
                result = true;
                break;
            case R.id.solarEclipsesActivityMenu_mapMenuItem:
                onMapButtonClick(null);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void refreshNavigationView() {
        // Rebuilds the drawer menu from scratch each time. The premium group is added first and
        // only for users without premium, so after a purchase it is gone on the next rebuild.
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }

        if (navigationView != null) {
            navigationView.getMenu().clear();

            if (!application.isPremium()) {
                navigationView.inflateMenu(R.menu.drawer_group_premium_upgrade);
            }

            navigationView.inflateMenu(R.menu.drawer_group_world_almanac);
            navigationView.inflateMenu(R.menu.drawer_group_lunar_phases);
            navigationView.inflateMenu(R.menu.drawer_group_daily_data);
            navigationView.inflateMenu(R.menu.drawer_group_twitter);
            navigationView.inflateMenu(R.menu.drawer_group_about);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean result = false;

        menuItem.setChecked(true);
        drawerLayout.closeDrawers();

        // The upgrade item starts the purchase flow for the premium SKU. Each screen item starts
        // its activity and finishes this one, so back does not return here.
        if (menuItem.getItemId() == R.id.drawer_premiumUpgradeItem) {
            buyItem("com.vellavo.skyevents.premium");
            result = true;
        } else if (menuItem.getItemId() == R.id.drawer_worldAlmanacItem) {
            Intent intent = new Intent();

            intent.setClass(this, WorldAlmanacActivity.class);
            startActivity(intent);
            finish();

            result = true;
        } else if (menuItem.getItemId() == R.id.drawer_lunarPhasesItem) {
            Intent intent = new Intent();

            intent.setClass(this, LunarPhasesActivity.class);
            startActivity(intent);
            finish();

            result = true;
        } else if (menuItem.getItemId() == R.id.drawer_dailyDataItem) {
            Intent intent = new Intent();

            intent.setClass(this, DailyDataActivity.class);
            startActivity(intent);
            finish();

            result = true;
        } else {
            // All other items go to the base class.
            result = super.onNavigationItemSelected(menuItem);
        }

        return result;
    }

    //endregion

    //region [Abstract methods implementation]

    @Override
    public int getContentViewResourceId() {
        return R.layout.activity_solar_eclipses;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.menu_solar_eclipses_activity;
    }

    @Override
    public RecyclerViewAdapter createRecyclerViewAdapter() {
        return new SolarEclipsesActivityRecyclerViewAdapter(this);
    }

    @Override
    public boolean shouldRefreshOnResume() {
        // Returns false because reloads come from location fixes, map results and onConnected, not
        // from resuming.
        return false;
    }

    @Override
    public boolean shouldInitializeSpiceManager() {
        return true;
    }

    //endregion

    public static class SolarEclipsesActivityRecyclerViewAdapter extends RecyclerViewAdapter<RecyclerView.ViewHolder> {
        /**
         * Rows are either month headers or eclipse cards; a Datum with a null description is a
         * header.
         */
        private SolarEclipsesActivity activity;
        /**
         * Replaced as a whole by QueryDataSetAsyncTask.onPostExecute. It stays null until the
         * first query finishes, which counts as zero rows.
         */
        private List<Datum> data;
        private Typeface typeface;
        /**
         * Holds the running task or the one queued behind it; QueryDataSetAsyncTask reads this
         * slot and clears it in onPostExecute.
         */
        private QueryDataSetAsyncTask pendingTask;
        /**
         * Uses the default locale, so month names follow the device language.
         */
        private SimpleDateFormat monthYearFormatter = new SimpleDateFormat("MMMM yyyy");

        //region [Initialization]
        public SolarEclipsesActivityRecyclerViewAdapter(SolarEclipsesActivity activity) {
            super(activity.application);
            this.activity = activity;
            // Ids come from Datum.getId, so each id must be unique within the data.
            setHasStableIds(true);
            this.typeface = Typeface.createFromAsset(activity.getAssets(), application.getActivitiesTitleCustomFont());

            // After every full data change the list jumps to the provider's nextEventPosition.
            // Single-row changes, such as expanding a card, go through notifyItemChanged, which
            // does not call onChanged, so they do not scroll.
            this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    activity.recyclerView.scrollToPosition(activity.dataProvider.nextEventPosition);
                }
            });

            pendingTask = null;
            // Starts the first query now if a location is already known; otherwise the adapter
            // waits for a later refresh.
            this.refresh();
        }
        //endregion

        //region [RecyclerViewAdapter abstract methods implementation]

        @Override
        public void refresh() {
            // With no task, a new one runs at once. While a task is still PENDING the call changes
            // nothing, so repeated refreshes merge into one. While a task is running, a new
            // PENDING task takes the slot without being executed, and the running task's
            // onPostExecute starts it and drops its own result. Example: three refreshes during
            // one fetch leave one running task and one queued, so two fetches happen in total.
            if (activity.location != null) {
                if (pendingTask == null) {
                    pendingTask = new QueryDataSetAsyncTask(activity, this);
                    pendingTask.execute();
                } else {
                    if (!pendingTask.getState().equals(AsyncTask.Status.PENDING)) {
                        pendingTask = new QueryDataSetAsyncTask(activity, this);
                    }
                }
            }
        }

        @Override
        public void refresh(int position) {
            // Any single-row refresh reloads the whole data set.
            refresh();
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Only called when data is set, because getItemCount returns zero otherwise.
            return data.get(position).getId();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, which holds both a header and a card;
            // onBindViewHolder shows one and hides the other.
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_solar_eclipses, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;

            // A non-null description marks an eclipse card.
            if (data.get(position).description != null) {
                cardViewHolder.descriptionTextView.setText(data.get(position).description);
                cardViewHolder.durationTextView.setText(data.get(position).duration);

                // The single extra duration line shows totality if present, otherwise annularity.
                // It is hidden when neither is set, so a recycled row does not keep an old value.
                if (data.get(position).durationOfTotality != null) {
                    cardViewHolder.durationOfTotalityTextView.setVisibility(View.VISIBLE);
                    cardViewHolder.durationOfTotalityTextView.setText(data.get(position).durationOfTotality);
                } else if (data.get(position).durationOfAnnularity != null) {
                    cardViewHolder.durationOfTotalityTextView.setVisibility(View.VISIBLE);
                    cardViewHolder.durationOfTotalityTextView.setText(data.get(position).durationOfAnnularity);
                } else {
                    cardViewHolder.durationOfTotalityTextView.setVisibility(View.GONE);
                }

                cardViewHolder.magnitudeTextView.setText(data.get(position).magnitude);
                cardViewHolder.obscurationTextView.setText(data.get(position).obscuration);

                Date date = new Date(data.get(position).date.getTimeInMillis());
                // The date uses the full style with a short time, in the device locale.
                cardViewHolder.dateTextView.setText(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, Locale.getDefault()).format(date));
                // Recycled holders keep phenomenon rows from their previous bind, so those are
                // removed before this eclipse's rows are added; entries whose text is blank after
                // trimming get no row.
                cardViewHolder.phenomenaLayout.removeAllViews();

                for (Datum.LocalData item : data.get(position).localData) {
                    if (!item.phenomenon.trim().isEmpty()) {
                        View phenomenonLayout = LayoutInflater.from(cardViewHolder.phenomenaLayout.getContext()).inflate(R.layout.card_solar_eclipses_phenomenon, cardViewHolder.phenomenaLayout, false);

                        cardViewHolder.phenomenaLayout.addView(phenomenonLayout);
                        ((TextView)phenomenonLayout.findViewById(R.id.solarEclipsesCard_phenomenonDescriptionTextView)).setText(item.phenomenon);

                        Date phenomenonDate = new Date(item.date.getTimeInMillis());

                        ((TextView)phenomenonLayout.findViewById(R.id.solarEclipsesCard_phenomenonTimeTextView)).setText(DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(phenomenonDate));
                    }
                }

                // Tapping the card flips showDetails for this row and rebinds only that row, which
                // shows or hides the details layout.
                cardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        data.get(position).showDetails = !data.get(position).showDetails;
                        notifyItemChanged(position);
                    }
                });

                // Opens the calendar insert screen for the span from the eclipse date to the time
                // of the last local phenomenon; localData must not be empty here.
                cardViewHolder.addToCalendarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, data.get(position).date.getTimeInMillis())
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, data.get(position).localData.get(data.get(position).localData.size() - 1).date.getTimeInMillis())
                                .putExtra(CalendarContract.Events.TITLE, data.get(position).description);
                        activity.startActivity(intent);
                    }
                });

                // Visibility is set on every bind because holders are reused between card rows and
                // header rows.
                cardViewHolder.cardView.setVisibility(View.VISIBLE);
                cardViewHolder.headerTextView.setVisibility(View.GONE);
                cardViewHolder.detailsLayout.setVisibility(data.get(position).showDetails ? View.VISIBLE : View.GONE);
            } else {
                // Header rows clear listeners left from an earlier card bind, so the holder keeps
                // no listener tied to another position.
                cardViewHolder.cardView.setOnClickListener(null);
                cardViewHolder.addToCalendarButton.setOnClickListener(null);
                cardViewHolder.cardView.setVisibility(View.GONE);
                cardViewHolder.headerTextView.setVisibility(View.VISIBLE);

                Date date = new Date(data.get(position).date.getTimeInMillis());
                String text = monthYearFormatter.format(date);

                // Capitalizes only the first character because month names come lowercase in some
                // locales; for example "enero …" becomes "Enero …".
                text = text.substring(0, 1).toUpperCase() + text.substring(1);

                cardViewHolder.headerTextView.setText(text);
                cardViewHolder.headerTextView.setTypeface(typeface);
            }
        }

        //endregion
    }

    //region [RecyclerView.ViewHolders definition]

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout phenomenaLayout;
        private TextView descriptionTextView;
        private TextView dateTextView;
        private TextView durationTextView;
        private TextView durationOfTotalityTextView;
        private TextView magnitudeTextView;
        private TextView obscurationTextView;
        private CardView cardView;
        private ViewGroup detailsLayout;
        private TextView headerTextView;
        private Button addToCalendarButton;

        /**
         * Looks up each view once per holder; every id must exist in card_solar_eclipses, which
         * contains both the header view and the card.
         */
        public CardViewHolder(View itemView) {
            super(itemView);

            headerTextView = (TextView) itemView.findViewById(R.id.headerView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            descriptionTextView = (TextView) itemView.findViewById(R.id.solarEclipsesCard_descriptionTextView);
            phenomenaLayout = (LinearLayout) itemView.findViewById(R.id.solarEclipsesCard_phenomenaLayout);
            durationTextView = (TextView) itemView.findViewById(R.id.solarEclipsesCard_durationTextView);
            durationOfTotalityTextView = (TextView) itemView.findViewById(R.id.solarEclipsesCard_durationOfTotalityTextView);
            magnitudeTextView = (TextView) itemView.findViewById(R.id.solarEclipsesCard_magnitudeTextView);
            obscurationTextView = (TextView) itemView.findViewById(R.id.solarEclipsesCard_obscurationTextView);
            dateTextView = (TextView) itemView.findViewById(R.id.solarEclipsesCard_dateTextView);
            detailsLayout = (ViewGroup) itemView.findViewById(R.id.solarEclipsesCard_detailsLayout);
            addToCalendarButton = (Button) itemView.findViewById(R.id.solarEclipsesCard_addToCalendarButton);
        }

    }

    //endregion

    //region [Background asynchronous tasks definition]

    public static class QueryDataSetAsyncTask extends AsyncTask<Void, Void, List<Datum>> {
        private SolarEclipsesActivityRecyclerViewAdapter adapter;
        private SolarEclipsesActivity activity;
        /**
         * The task's own status, separate from AsyncTask.getStatus. It is PENDING from
         * construction and RUNNING once doInBackground starts. It is never set to finished, so
         * after a run the task still reads as RUNNING.
         */
        private volatile Status state;

        public QueryDataSetAsyncTask(SolarEclipsesActivity activity, SolarEclipsesActivityRecyclerViewAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;

            state = Status.PENDING;
        }

        public Status getState() {
            return state;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch. It shows the blinking loading screen in
            // place of every other view and cancels requests still open from a previous load.
            activity.recyclerView.setVisibility(View.GONE);
            activity.noResultsCard.setVisibility(View.GONE);
            activity.locationExplanationLayout.setVisibility(View.GONE);
            activity.loadingLayout.setVisibility(View.VISIBLE);
            activity.startBlinkAnimation(activity.loadingLayout);
            activity.cancelAllRequests();
        }

        @Override
        protected List<Datum> doInBackground(Void... voids) {
            state = Status.RUNNING;

            // Reads the shared location on the worker thread. It is not null here because tasks
            // are created only once a location is set, and after onCreate it is only ever given
            // non-null values. The current time in milliseconds is passed along.
            return activity.dataProvider.getDataSet(activity, adapter, activity.location.latitude, activity.location.longitude, System.currentTimeMillis());
        }

        @Override
        protected void onPostExecute(List<Datum> value) {
            // If a newer task was queued while this one ran, that task starts now and this result
            // is discarded, so the list only shows data for the latest location.
            if ((adapter.pendingTask != null) && adapter.pendingTask.getState().equals(Status.PENDING)) {
                adapter.pendingTask.execute();
            } else {
                // Clearing the slot lets the next refresh execute a task right away.
                adapter.pendingTask = null;

                // The no-results card is shown here only when a search text is set and nothing
                // came back; without a search, an empty list stays visible.
                if (activity.searchQuery != null && !activity.searchQuery.isEmpty() && value.isEmpty()) {
                    activity.recyclerView.setVisibility(View.GONE);
                    activity.noResultsCard.setVisibility(View.VISIBLE);
                } else {
                    activity.recyclerView.setVisibility(View.VISIBLE);
                    activity.noResultsCard.setVisibility(View.GONE);
                }

                // The new list replaces the old one, all cards start collapsed, and the full
                // change notice makes the observer scroll to the next event.
                adapter.data = value;
                adapter.collapseAllItems();
                adapter.notifyDataSetChanged();
            }
        }
    }

    //endregion
}
