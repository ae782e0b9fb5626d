/*
 * Shows a list of daily sky-data cards for one day and one location, with placeholder views for
 * the loading, missing-permission, offline and no-results states. The location comes either from
 * the first fused location fix after the fine-location permission is granted and the API client
 * connects, or from the map screen's result. The day comes from the calendar field, which the
 * previous/next buttons and a date picker change. refresh() checks connectivity and then creates
 * or refreshes the adapter. The adapter stamps a new query id and starts or queues a
 * QueryDataSetAsyncTask, which passes the activity, calendar, location and id to the data
 * provider. onApiCallSuccess and onApiCallFailure compare a returned id with the adapter's
 * lastQueryId, so only the newest query is displayed and a queued task is started when one waits.
 */
package com.vellavo.skyevents.dailydata;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellavo.aaf.application.AAFDialogFragment;
import com.vellavo.aaf.billing.internal.Purchase;
import com.vellavo.aaf.rating.ApplicationRater;
import com.vellavo.aaf.templates.RecyclerViewActivity;
import com.vellavo.aaf.templates.RecyclerViewAdapter;
import com.vellavo.skyevents.R;
import com.vellavo.skyevents.dailydata.data.ApiDatum;
import com.vellavo.skyevents.dailydata.data.DataProvider;
import com.vellavo.skyevents.dailydata.data.Datum;
import com.vellavo.skyevents.lunarphases.LunarPhasesActivity;
import com.vellavo.skyevents.maps.SkyEventsMapsActivity;
import com.vellavo.skyevents.solareclipses.SolarEclipsesActivity;
import com.vellavo.skyevents.worldalmanac.WorldAlmanacActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity displaying daily sky data for the user's current location (or a
 * location chosen on a map) and a selected day. It implements the
 * GoogleApiClient.ConnectionCallbacks ,
 * GoogleApiClient.OnConnectionFailedListener and LocationListener interfaces
 * for geolocalisation, and overrides the
 * onRequestPermissionsResult(...) method in order to handle
 * the ACCESS_FINE_LOCATION permission properly.
 */
public class DailyDataActivity extends RecyclerViewActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    ////////////////////////////////// Constants //////////////////////////////
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * Request code for the location permission dialog; onRequestPermissionsResult acts only on
     * this code and ignores any other.
     */
    private static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE = 666;
    /**
     * Request code for both startResolutionForResult and the error dialog, so either way back
     * lands in the REQUEST_RESOLVE_ERROR branch of onActivityResult, which clears mResolvingError
     * and reconnects on RESULT_OK.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Argument key under which showErrorDialog stores the error code and
     * ErrorDialogFragment.onCreateDialog reads it back.
     */
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Request code for the map screen; onActivityResult reads the latitude and longitude extras
     * only for this code combined with RESULT_OK.
     */
    private static final int MAPS_ACTIVITY_REQUEST_CODE = 777;

    ///////////////////////////////// Variables ///////////////////////////////
    private DataProvider dataProvider;
    // Indicates whether the activity is attempting to resolve an error.
    private boolean mResolvingError = false;
    // Current or user chosen location
    private volatile LatLng location;
    // Google API client
    private GoogleApiClient googleApiClient;
    // Calendar
    private Calendar calendar;

    ///////////////////////////////// Views ///////////////////////////////////
    private TextView dayTextView;
    /**
     * Shown in place of the list while the fine-location permission is not granted.
     */
    private LinearLayout locationExplanationLayout;
    /**
     * Shown in place of the list when refresh() finds no connected network.
     */
    private CardView noInternetConnectionCard;
    /**
     * Made visible and set blinking by QueryDataSetAsyncTask.onPreExecute, and hidden again on
     * success, on failure, on a permission answer or when offline; onConnected uses its visibility
     * to decide whether to reload.
     */
    private RelativeLayout loadingLayout;

    /************************************************************************
     ************************* Life cycle ***********************************
     ***********************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore resolving error status
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        // Initialize views
        loadingLayout = (RelativeLayout) findViewById(R.id.recyclerViewActivity_loadingLayout);
        locationExplanationLayout = (LinearLayout) findViewById(R.id.recyclerViewActivity_locationExplanationLayout);
        noInternetConnectionCard = (CardView) findViewById(R.id.solarEclipsesActivity_noInternetConnectionCard);
        dayTextView = (TextView) findViewById(R.id.recyclerViewActivity_dayTextView);

        // Initialize calendar
        calendar = Calendar.getInstance();

        // Initialize API data provider
        dataProvider = new DataProvider();

        // Set title
        actionBar.setTitle(R.string.dailyDataActivity_actionBarTitle);

        // Application rate handling
        ApplicationRater.handleAppRating(this);

        // Application introduction handling
        introductionHandler.handleIntroduction(this);

        // Reset location
        this.location = null;

        // Initialize google API client if required
        if (googleApiClient == null) {
            // Built once per activity instance with only the location services API; onStart
            // connects it, onStop disconnects it, and this activity receives both the connection
            // and failure callbacks.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        // Connect Google API
        googleApiClient.connect();

        // The connect request is issued before the parent's onStart runs, so onConnected can
        // follow as soon as the activity is visible.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Disconnect Google API
        googleApiClient.disconnect();

        // Cancel all pending requests. Their answers never come, so the pending task is dropped
        // and the next refresh runs a new query.
        cancelAllRequests();
        // Without clearing pendingTask, the adapter's next refresh() would see a started task and
        // only queue a new one, which then waits for an onApiCallSuccess from the cancelled query.
        DailyDataActivityRecyclerViewAdapter adapter =
                (DailyDataActivityRecyclerViewAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.pendingTask = null;
        }

        super.onStop();
    }

    /************************************************************************
     ********************** Runtime permissions *****************************
     ***********************************************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs when the user answers the dialog opened by getUserCurrentLocationAndRefresh.
        logger.logMethodInvocation(getClass(),
                "onRequestPermissionsResult");

        // Only the location permission code is handled; results for any other request code fall
        // through without effect.
        switch (requestCode) {
            /*********************************************/
            case ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE: {
            /*********************************************/
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted!
                    logger.logMessage(getClass(), "ACCESS_FINE_LOCATION granted!");
                    // Granted path: outstanding queries are cancelled, every placeholder is hidden
                    // and the list is emptied before a fresh location is requested;
                    // onLocationChanged then sets the location and calls refresh().
                    cancelAllRequests();
                    loadingLayout.setVisibility(View.GONE);
                    clearAnimation(loadingLayout);
                    locationExplanationLayout.setVisibility(View.GONE);
                    noInternetConnectionCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    DailyDataActivityRecyclerViewAdapter adapter =
                            (DailyDataActivityRecyclerViewAdapter) recyclerView.getAdapter();
                    if (adapter != null && adapter.data != null) {
                        adapter.data.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // Re-checks the permission because the location-updates call below must only
                    // run while the permission is held.
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                        // High-accuracy updates every 5000 ms, at most every 1000 ms; only the
                        // first non-null fix is used, because onLocationChanged removes the
                        // updates straight away.
                        LocationRequest request = LocationRequest.create()
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                .setInterval(5 * 1000)
                                .setFastestInterval(1 * 1000);
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                                request, this);
                    }
                } else {
                    // permission denied
                    logger.logMessage(getClass(), "ACCESS_FINE_LOCATION not granted!");
                    // Denied path: the explanation layout replaces the list, and the list data is
                    // emptied so stale cards cannot show if the list becomes visible again.
                    cancelAllRequests();
                    loadingLayout.setVisibility(View.GONE);
                    clearAnimation(loadingLayout);
                    recyclerView.setVisibility(View.GONE);
                    noInternetConnectionCard.setVisibility(View.GONE);
                    locationExplanationLayout.setVisibility(View.VISIBLE);
                    DailyDataActivityRecyclerViewAdapter adapter =
                            (DailyDataActivityRecyclerViewAdapter) recyclerView.getAdapter();
                    if (adapter != null && adapter.data != null) {
                        adapter.data.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    /************************************************************************
     ********************** Refresh management ******************************
     ***********************************************************************/

    @Override
    public void refresh() {
        // Updates the day label first, so the selected date is shown even when the device is
        // offline and no query is sent.
        logger.logMethodInvocation(getClass(),
                "refresh");

        // Display the selected day
        dayTextView.setText(DateFormat.getDateInstance(
                DateFormat.FULL).format(new Date(calendar.getTimeInMillis())));

        // Check for network availability
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case is
        // treated the same as a disconnected network.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        // If network not available
        if (!isConnected) {
            logger.logMessage(getClass(),
                    "No network connection!");

            // Show no internet connection card
            recyclerView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            clearAnimation(loadingLayout);
            noResultsCard.setVisibility(View.GONE);
            locationExplanationLayout.setVisibility(View.GONE);
            noInternetConnectionCard.setVisibility(View.VISIBLE);

            // Cancel pending task from the recycler view adapter
            DailyDataActivityRecyclerViewAdapter adapter =
                    (DailyDataActivityRecyclerViewAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.pendingTask = null;
            }
        }

        // If network available
        else {
            logger.logMessage(getClass(),
                    "Network connection available!");

            noInternetConnectionCard.setVisibility(View.GONE);

            // If no adapter assigned to the recycler view, create and assign a new one
            if (recyclerView.getAdapter() == null) {
                logger.logMessage(getClass(),
                        "Create a new adapter");
                recyclerView.setAdapter(createRecyclerViewAdapter());
            }
            // If the current adapter is an instance of RecyclerViewAdapter, refresh
            else if (recyclerView.getAdapter() instanceof RecyclerViewAdapter) {
                logger.logMessage(getClass(),
                        "Refresh the adapter");
                ((RecyclerViewAdapter)recyclerView.getAdapter()).refresh();
            }
            // Default case, create and assign a new adapter
            else {
                logger.logMessage(getClass(),
                        "Current adapter not instance of RecyclerViewAdapter: create a new one");
                RecyclerView.Adapter adapter = createRecyclerViewAdapter();
                // The second argument to swapAdapter is true here, so existing item views are
                // removed and recycled instead of being kept for the new adapter.
                recyclerView.swapAdapter(adapter, !adapter.hasStableIds());
            }
        }
    }

    /********************************************************************************
     ********************** Handling of returned activities *************************
     *******************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results from two sources: the Google Play services error resolution and the map
        // screen.
        logger.logMethodInvocation(getClass(), "onActivityResult");

        // If Google API error resolution request, reconnect to Google API if possible
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // The flag is cleared whatever the result, so a later connection failure can start a
            // new resolution or dialog.
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    // Reconnects only when the client is idle, to avoid a second concurrent
                    // connect.
                    googleApiClient.connect();
                }
            }
        }

        // If Maps activity call has returned
        else if (requestCode == MAPS_ACTIVITY_REQUEST_CODE) {
            // Only RESULT_OK is handled; any other result leaves the current location and list
            // untouched.
            switch (resultCode) {
                /************************************************************************************/
                case RESULT_OK: {
                    /************************************************************************************/
                    DailyDataActivityRecyclerViewAdapter adapter =
                            (DailyDataActivityRecyclerViewAdapter) recyclerView.getAdapter();
                    // Dropping the pending task lets the refresh() below execute a query for the
                    // new location at once rather than queue it behind an older one.
                    if (adapter != null) {
                        adapter.pendingTask = null;
                    }
                    // Missing extras default to 0.0; for example, extras of 48.85 and 2.35 give
                    // LatLng(48.85, 2.35), which the background task reads through the volatile
                    // field.
                    location =
                            new LatLng(data.getDoubleExtra("latitude",
                                    0.0),
                                    data.getDoubleExtra("longitude",
                                            0.0));
                    logger.logMessage(getClass(),
                            "Location set with GoogleMaps: " +
                                    Double.toString(location.latitude) + ", " +
                                    Double.toString(location.longitude));
                    // Refresh runs before the snackbar, and the snackbar formats its message with
                    // the coordinates just stored.
                    refresh();
                    displaySnackbarNow(R.string.dailyDataActivity_toastSpecifiedLocation);
                    break;
                }
            }
        }
    }

    /************************************************************************
     ********************** User location ***********************************
     ***********************************************************************/

    /**
     * Get user's current location and refresh data
     * @param forceRequestPermission True to request permission even if user had cancelled its first
     *                               request, false otherwise.
     */
    private void getUserCurrentLocationAndRefresh(boolean forceRequestPermission) {
        // Has three outcomes: the permission is missing (show the explanation and maybe ask for
        // it), the permission is granted and the client connected (request a fix), or the
        // permission is granted but the client is not yet connected (nothing here).
        logger.logMethodInvocation(getClass(),
                "getUserCurrentLocationAndRefresh",
                Boolean.toString(forceRequestPermission));

        // Check for ACCESS_FINE_LOCATION permission
        // Request for permission if necessary. If it was granted, refresh the activity.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // Missing permission: loading stops and the explanation layout replaces the list,
            // whether or not the dialog is opened below.
            logger.logMessage(getClass(),
                    "ACCESS_FINE_LOCATION permission not granted");
            loadingLayout.setVisibility(View.GONE);
            clearAnimation(loadingLayout);
            recyclerView.setVisibility(View.GONE);
            locationExplanationLayout.setVisibility(View.VISIBLE);

            // The dialog opens when forced (the my-location button) or when the system reports no
            // rationale is needed. After an earlier denial, the automatic call from onConnected
            // passes false, gets true from shouldShowRequestPermissionRationale, and so only shows
            // the explanation layout.
            if (forceRequestPermission ||
                    !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                logger.logMessage(getClass(),
                        "Request ACCESS_FINE_LOCATION permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE);
            }
        }

        // Permission already granted and client connected (while it connects, onConnected comes
        // back here)
        else if (googleApiClient.isConnected()) {
            // The list is emptied and made visible before the fix arrives, so cards from the
            // previous location disappear while waiting.
            logger.logMessage(getClass(),
                    "ACCESS_FINE_LOCATION granted!");

            // First hide placeholders, clear list and set the recycler view visible
            noInternetConnectionCard.setVisibility(View.GONE);
            locationExplanationLayout.setVisibility(View.GONE);
            DailyDataActivityRecyclerViewAdapter adapter =
                    (DailyDataActivityRecyclerViewAdapter) recyclerView.getAdapter();
            if (adapter != null && adapter.data != null) {
                adapter.data.clear();
                adapter.notifyDataSetChanged();
            }
            recyclerView.setVisibility(View.VISIBLE);

            // Then request location update
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5 * 1000)
                    .setFastestInterval(1 * 1000);
            // The fix arrives in onLocationChanged, which stores it, stops the updates and calls
            // refresh().
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    request, this);
        }
    }

    /************************************************************************
     *********************** Lifecycle events *******************************
     ***********************************************************************/

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The parent state is saved first; mResolvingError is then added so a restart during a
        // resolution does not open a second one, as onCreate reads it back.
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    /************************************************************************
     ********************** Google API management ***************************
     ***********************************************************************/

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Called once the client connects in onStart or after a resolution.
        logger.logMethodInvocation(getClass(),
                "onConnected");

        // If the loading layout is visible, reload automatically the activity
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            if (location == null) {
                getUserCurrentLocationAndRefresh(false);
            } else {
                refresh();
            }
        }
    }

    /**
     * Suspension is ignored; the client itself attempts to reconnect, and onConnected then reloads
     * if loading is still shown.
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Nothing to do
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Handle connection failure
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    // The flag is set before starting the resolution, so a failure callback
                    // arriving meanwhile is ignored; onActivityResult clears it again.
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    googleApiClient.connect();
                }
            } else {
                // Without a resolution the platform's error dialog is shown;
                // ErrorDialogFragment.onDismiss clears the flag when the user closes it.
                showErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // The error code travels as a fragment argument so the dialog can be rebuilt after the
        // fragment is recreated.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * A fragment to display an error dialog
     */
    public static class ErrorDialogFragment extends AAFDialogFragment {
        /**
         * Public no-argument constructor so the fragment manager can recreate the fragment; the
         * state it needs comes from its arguments.
         */
        public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // The platform dialog uses REQUEST_RESOLVE_ERROR, so an action taken from it comes
            // back through onActivityResult.
            return GoogleApiAvailability.getInstance().getErrorDialog(
                    this.getActivity(), errorCode, REQUEST_RESOLVE_ERROR);
        }

        /**
         * Assumes the host is a DailyDataActivity, since showErrorDialog is the only place that
         * shows this fragment; clearing the flag lets the next failure be handled again.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((DailyDataActivity)getActivity()).mResolvingError = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is only logged; the updates stay registered, so a later non-null fix is
        // still handled.
        if (location != null) {
            logger.logMethodInvocation(getClass(),
                    "onLocationChanged",
                    Double.toString(location.getLatitude()),
                    Double.toString(location.getLongitude()));

            // Updates are removed on the first fix so that each interval does not overwrite the
            // location and trigger another query.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            // Stored in the volatile field that doInBackground reads from the worker thread.
            this.location = new LatLng(location.getLatitude(), location.getLongitude());
            refresh();
            displaySnackbarNow(R.string.dailyDataActivity_toastCurrentLocation);
        }
        else {
            logger.logMethodInvocation(getClass(),
                    "onLocationChanged",
                    "null");
        }
    }

    /************************************************************************
     ************************ Data query management *************************
     ***********************************************************************/

    /**
     * An AsyncTask to query data set
     */
    public static class QueryDataSetAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the activity and adapter so the background step can read the calendar, location
         * and lastQueryId, and onPreExecute can switch views.
         */
        private DailyDataActivity activity;
        private DailyDataActivityRecyclerViewAdapter adapter;
        /**
         * PENDING from construction until doInBackground sets RUNNING; the shown code never sets
         * it further. It is volatile because the worker thread writes it and the main thread reads
         * it in refresh() and onApiCallSuccess.
         */
        private volatile AsyncTask.Status state;

        public QueryDataSetAsyncTask(DailyDataActivity activity,
                                     DailyDataActivityRecyclerViewAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
            state = AsyncTask.Status.PENDING;
        }

        public AsyncTask.Status getState() {
            return state;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before the background step: it hides the list
            // and placeholders, starts the blinking loading view and cancels outstanding requests.
            activity.logger.logMethodInvocation(getClass(),
                    "onPreExecute");

            // Prepare layout
            activity.recyclerView.setVisibility(View.GONE);
            activity.noResultsCard.setVisibility(View.GONE);
            activity.locationExplanationLayout.setVisibility(View.GONE);
            activity.loadingLayout.setVisibility(View.VISIBLE);
            activity.startBlinkAnimation(activity.loadingLayout);

            // Cancel all pending requests
            activity.cancelAllRequests();
        }

        @Override
        protected Void doInBackground(Void... params) {
            activity.logger.logMethodInvocation(getClass(),
                    "doInBackground");

            // Once RUNNING, a new adapter refresh queues another task instead of treating this one
            // as still waiting.
            state = AsyncTask.Status.RUNNING;
            // lastQueryId is read when the task actually runs, not when it was created, so a
            // queued task that starts late queries with the newest id; onApiCallSuccess and
            // onApiCallFailure compare a returned id with that field.
            activity.dataProvider.getDataSet(
                    activity,
                    activity.calendar,
                    activity.location.latitude,
                    activity.location.longitude,
                    adapter.lastQueryId
            );

            // Nothing is returned; results reach the list through onApiCallSuccess or
            // onApiCallFailure, not through onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Only logs; view updates for the result happen in the API callbacks.
            activity.logger.logMethodInvocation(getClass(),
                    "onPostExecute");
        }
    }

    /************************************************************************
     ********************** Card holder *************************************
     ***********************************************************************/

    /**
     * The ViewHolder of the recycler view items
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        // Elements of the card
        private ImageView iconImageView;
        private TextView descriptionTextView;
        private LinearLayout dataLayout;
        private TextView currentPhaseTextView;
        private TextView fracillumTextView;

        /**
         * Looks up the card's views once per holder, so onBindViewHolder only sets values on them.
         */
        public CardViewHolder(View itemView) {
            super(itemView);

            iconImageView = (ImageView)itemView.findViewById(R.id.dailyDataCard_iconImageView);
            descriptionTextView = (TextView)itemView.findViewById(R.id.dailyDataCard_descriptionTextView);
            dataLayout = (LinearLayout)itemView.findViewById(R.id.dailyDataCard_dataLayout);
            currentPhaseTextView = (TextView)itemView.findViewById(R.id.dailyDataCard_currentPhaseTextView);
            fracillumTextView = (TextView)itemView.findViewById(R.id.dailyDataCard_fracillumTextView);
        }
    }

    /************************************************************************
     ******************* Recycler view adapter ******************************
     ***********************************************************************/

    /**
     * The RecyclerView.Adapter of the recycler view
     */
    public static class DailyDataActivityRecyclerViewAdapter
            extends RecyclerViewAdapter<RecyclerView.ViewHolder> {
        /**
         * The activity supplies the location, logger and views; this adapter also owns the query
         * bookkeeping the activity reads.
         */
        private DailyDataActivity activity;
        /**
         * Null until the first successful query, so getItemCount reports 0 until then;
         * onApiCallSuccess replaces the whole list at once.
         */
        private List<Datum> data;
        /**
         * Millisecond timestamp taken at each refresh; only a result carrying this id is
         * displayed.
         */
        private long lastQueryId;
        /**
         * Null when no task exists, a task still PENDING when one is queued or about to run, or a
         * started task.
         */
        private QueryDataSetAsyncTask pendingTask;

        public DailyDataActivityRecyclerViewAdapter(DailyDataActivity activity) {
            super(activity.application);
            this.activity = activity;
            // Without stable ids, the swapAdapter call in the activity's refresh() recycles old
            // item views.
            this.setHasStableIds(false);
            this.pendingTask = null;
            // Starts a query during construction when a location is already known.
            refresh();
        }

        @Override
        public void refresh() {
            activity.logger.logMethodInvocation(getClass(),
                    "refresh");

            // Generate a new query identifier
            lastQueryId = System.currentTimeMillis();

            // Execute new task only if location defined
            if (activity.location != null) {
                // No task: one is created and executed at once.
                if (pendingTask == null) {
                    activity.logger.logMessage(getClass(),
                            "No pending task, execute a new one.");
                    pendingTask = new QueryDataSetAsyncTask(
                            activity,
                            this
                    );
                    pendingTask.execute();
                } else if (!pendingTask.getState().equals(AsyncTask.Status.PENDING)) {
                    activity.logger.logMessage(getClass(),
                            "A task is running, enqueue a new one");
                    pendingTask = new QueryDataSetAsyncTask(
                            activity,
                            this
                    );
                } else {
                    // Last query has not yet started
                    activity.logger.logMessage(getClass(),
                            "A task is already pending, nothing to do");
                }
            } else {
                activity.logger.logMessage(getClass(),
                        "No location defined, nothing to do.");
            }
        }

        /**
         * The position is ignored; any item refresh reloads the whole data set.
         */
        @Override
        public void refresh(int position) {
            refresh();
        }

        @Override
        public int getItemCount() {
            // Zero items while data is null, before the first success.
            return data != null ? data.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because the RecyclerView attaches item views
            // itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_daily_data, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns CardViewHolder.
            CardViewHolder cardViewHolder = (CardViewHolder)holder;
            cardViewHolder.iconImageView.setImageDrawable(
                    ContextCompat.getDrawable(activity, data.get(position).iconResourceId));
            cardViewHolder.descriptionTextView.setText(data.get(position).description);

            // The phase row is shown only for a non-null, non-empty value, and is set to GONE
            // otherwise so a recycled holder does not keep text from a previous item.
            if (data.get(position).currentPhase != null &&
                    !data.get(position).currentPhase.isEmpty()) {
                cardViewHolder.currentPhaseTextView.setText(
                        activity.getString(R.string.dailyDataActivity_currentPhase) +
                                " " + data.get(position).currentPhase);
                cardViewHolder.currentPhaseTextView.setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.currentPhaseTextView.setVisibility(View.GONE);
            }

            // Same rule for the illumination row: hidden when null or empty so recycled views show
            // no stale value.
            if (data.get(position).fracillum != null &&
                    !data.get(position).fracillum.isEmpty()) {
                cardViewHolder.fracillumTextView.setText(
                        activity.getString(R.string.dailyDataActivity_fracillum) +
                                " " + data.get(position).fracillum);
                cardViewHolder.fracillumTextView.setVisibility(View.VISIBLE);
            } else {
                cardViewHolder.fracillumTextView.setVisibility(View.GONE);
            }

            // Recycled holders keep their previous rows, so the container is emptied before rows
            // are added for this item.
            cardViewHolder.dataLayout.removeAllViews();
            for (ApiDatum.LocalDatum element : data.get(position).localData) {
                // Entries whose phen is blank after trimming get no row.
                if (!element.phen.trim().isEmpty()) {
                    // Each phenomenon row reuses the solar eclipses phenomenon layout, attached
                    // manually to the card's data layout.
                    View initializedLayout =
                            LayoutInflater.from(cardViewHolder.dataLayout.getContext())
                            .inflate(R.layout.card_solar_eclipses_phenomenon,
                                    cardViewHolder.dataLayout,
                                    false);
                    cardViewHolder.dataLayout.addView(initializedLayout);

                    TextView description = (TextView)initializedLayout
                            .findViewById(R.id.solarEclipsesCard_phenomenonDescriptionTextView);
                    description.setText(element.phen);

                    // Only the time of day is shown, in the medium time format of the default
                    // locale; the day is already given by dayTextView.
                    Date phenomenonDate = new Date(element.date.getTimeInMillis());
                    TextView phenomenonTime = (TextView)initializedLayout
                            .findViewById(R.id.solarEclipsesCard_phenomenonTimeTextView);
                    phenomenonTime.setText(
                            DateFormat.getTimeInstance(DateFormat.MEDIUM,
                                    Locale.getDefault())
                                    .format(phenomenonDate));
                }
            }
        }
    }

    /**
     * Formats the resource string with the current latitude and longitude, so location must
     * already be set; both callers set it just before calling. The message shows for 5000 ms with
     * an OK action whose listener does nothing.
     */
    private void displaySnackbarNow(int messageResourceId) {
        super.displaySnackbarNow(
                String.format(getString(messageResourceId),
                        Double.toString(location.latitude),
                        Double.toString(location.longitude)),
                5000,
                android.R.string.ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing to do
                    }
                });
        // Styles the snackbar the parent just displayed through displayedSnackBar, so this must
        // run after the parent call.
        TextView snackbarTextView = (TextView)((Snackbar.SnackbarLayout)displayedSnackBar.getView())
                .findViewById(R.id.snackbar_text);
        // TextView.setTextSize(float) uses sp units, so the text is 10 sp, up to 10 lines, in
        // white.
        snackbarTextView.setTextSize(10);
        snackbarTextView.setMaxLines(10);
        snackbarTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /************************************************************************
     ******************* Handling API calls outputs *************************
     ***********************************************************************/

    public void onApiCallSuccess(long queryId, List<Datum> data) {
        // Runs when a query finishes. A queued task takes precedence: its newer query is started
        // and this result is dropped.
        logger.logMethodInvocation(getClass(),
                "onApiCallSuccess", Long.toString(queryId));

        DailyDataActivityRecyclerViewAdapter adapter =
                (DailyDataActivityRecyclerViewAdapter) recyclerView.getAdapter();

        // If a task is waiting to be executed, execute it
        if (adapter.pendingTask != null &&
                adapter.pendingTask.getState().equals(AsyncTask.Status.PENDING)) {
            logger.logMessage(getClass(),
                    "A task is pending, execute it");
            // Starting the queued task leaves pendingTask pointing at it; that task reads the
            // newest lastQueryId when it runs.
            adapter.pendingTask.execute();
        }
        // If no task is pending, handle results
        else {
            // No queued task: the bookkeeping is cleared so the next refresh executes a new task
            // directly.
            adapter.pendingTask = null;

            // If results are the expected ones, display them
            if (queryId == adapter.lastQueryId) {
                logger.logMessage(getClass(),
                        "Display the result");
                loadingLayout.setVisibility(View.GONE);
                clearAnimation(loadingLayout);
                recyclerView.setVisibility(View.VISIBLE);
                noResultsCard.setVisibility(View.GONE);
                noInternetConnectionCard.setVisibility(View.GONE);
                // The list is replaced wholesale, all items are collapsed and the view is redrawn.
                adapter.data = data;
                adapter.collapseAllItems();
                adapter.notifyDataSetChanged();
            }
            // If results are not the expected ones, refresh
            else {
                logger.logMessage(getClass(),
                        "No task to execute, but query result is not the expected one. " +
                                "Refresh the whole activity");
                // refresh() stamps a new id and, with pendingTask cleared, runs a new query for
                // the current day and location.
                refresh();
            }
        }
    }

    public void onApiCallFailure(long queryId) {
        logger.logMethodInvocation(getClass(),
                "onApiCallFailure", Long.toString(queryId));

        // Unlike onApiCallSuccess, a failure never starts a queued task; clearing pendingTask
        // discards it.
        DailyDataActivityRecyclerViewAdapter adapter =
                (DailyDataActivityRecyclerViewAdapter) recyclerView.getAdapter();
        // The pending task is dropped before refresh() so that the adapter starts a fresh query
        // immediately instead of queueing behind a finished one. A failed query is not retried:
        // the no-results card shows, and refresh() runs only for a newer query or an offline
        // network.
        adapter.pendingTask = null;
        loadingLayout.setVisibility(View.GONE);
        clearAnimation(loadingLayout);
        recyclerView.setVisibility(View.GONE);
        noResultsCard.setVisibility(View.VISIBLE);
        noInternetConnectionCard.setVisibility(View.GONE);

        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When offline, the refresh() call replaces the no-results card just shown with the
        // no-internet card.
        if (queryId != adapter.lastQueryId || activeNetwork == null || !activeNetwork.isConnected()) {
            refresh();
        }
    }

    /************************************************************************
     ************ Inventory management (premium version) ********************
     ***********************************************************************/

    @Override
    public void onIabPurchaseFinished(Purchase purchase) {
        // Handle premium version purchase
        if (purchase.getSku().equals("com.vellavo.skyevents.premium")) {
            // Only this SKU marks the app as premium; any other purchase is ignored here.
            application.setPremium(true);
        }
    }

    /************************************************************************
     ************************* Buttons handling *****************************
     ***********************************************************************/

    /**
     * Called when the my location button is clicked.
     *
     * @param view The view that called this action
     */
    public void onMyLocationButtonClick(View view) {
        // Passes true so the permission dialog is opened even after an earlier denial.
        getUserCurrentLocationAndRefresh(true);
    }

    /**
     * Called when the map button is clicked.
     *
     * @param view The view that called this action
     */
    public void onMapButtonClick(View view) {
        // The map screen gets the current location as its starting point when one is known;
        // otherwise no extras are sent.
        Intent intent = new Intent();
        intent.setClass(this, SkyEventsMapsActivity.class);

        if (location != null) {
            intent.putExtra("latitude", location.latitude);
            intent.putExtra("longitude", location.longitude);
        }

        // The chosen point comes back in onActivityResult under MAPS_ACTIVITY_REQUEST_CODE.
        startActivityForResult(intent, MAPS_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Called when the date day previous button is clicked.
     *
     * @param view The view that called this action
     */
    public void onDayPreviousButtonClick(View view) {
        // Calendar.add rolls over months and years; for example, 1 January minus one day gives 31
        // December of the previous year. refresh() then redraws the day label and queries again.
        calendar.add(Calendar.DATE, -1);
        refresh();
    }

    /**
     * Called when the date day next button is clicked.
     *
     * @param view The view that called this action
     */
    public void onDayNextButtonClick(View view) {
        // Same as the previous button in the other direction; 31 December plus one day gives 1
        // January of the next year.
        calendar.add(Calendar.DATE, 1);
        refresh();
    }

    /**
     * Called when the date day picker button is clicked.
     *
     * @param view The view that called this action
     */
    public void onDayButtonClick(View view) {
        // The current timestamp is passed as an argument so the picker opens on the selected day,
        // even after the fragment is recreated.
        DatePickerDialogFragment.getInstance(calendar.getTimeInMillis()).show(
                getSupportFragmentManager(), null);
    }

    public static class DatePickerDialogFragment extends AAFDialogFragment {
        private static final String TIMESTAMP_BUNDLE_KEY = "timestamp";

        private DatePicker datePicker;

        /**
         * Stores the timestamp in the arguments bundle rather than a field, so it survives
         * fragment recreation.
         */
        public static DatePickerDialogFragment getInstance(long timestamp) {
            DatePickerDialogFragment f = new DatePickerDialogFragment();
            Bundle args = new Bundle();
            args.putLong(TIMESTAMP_BUNDLE_KEY, timestamp);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final DailyDataActivity activity = (DailyDataActivity)getActivity();
            Calendar initialDate = Calendar.getInstance();
            // Falls back to the activity's calendar if the argument is missing.
            initialDate.setTimeInMillis(
                    getArguments().getLong(TIMESTAMP_BUNDLE_KEY, activity.calendar.getTimeInMillis())
            );
            View view = View.inflate(getActivity(), R.layout.dialog_date_picker, null);
            datePicker = (DatePicker)view.findViewById(R.id.datePicker);
            // Calendar.MONTH is zero-based, the same as DatePicker, so the values pass through
            // unchanged.
            datePicker.updateDate(initialDate.get(Calendar.YEAR),
                    initialDate.get(Calendar.MONTH),
                    initialDate.get(Calendar.DAY_OF_MONTH)
            );
            Calendar minimumDate = Calendar.getInstance();
            // The range runs from 1 January 1700 00:00:00 (month 0) to 31 December 2100 23:59:59
            // (month 11).
            minimumDate.set(1700, 0, 1, 0, 0, 0);
            datePicker.setMinDate(minimumDate.getTimeInMillis());
            Calendar maximumDate = Calendar.getInstance();
            maximumDate.set(2100, 11, 31, 23, 59, 59);
            datePicker.setMaxDate(maximumDate.getTimeInMillis());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    DatePickerDialogFragment.this.dismiss();
                                    // set(year, month, day) keeps the calendar's time of day and
                                    // changes only the date; refresh() then shows and queries the
                                    // new day.
                                    activity.calendar.set(datePicker.getYear(), datePicker.getMonth(),
                                            datePicker.getDayOfMonth());
                                    activity.refresh();
                                }
                            });
            return builder.create();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The menu items reuse the button handlers with a null view, which those handlers do not
        // read.
        switch (item.getItemId()) {

            /********************************************/
            case R.id.solarEclipsesActivityMenu_myLocationMenuItem:
            /********************************************/
                onMyLocationButtonClick(null);
                result = true;
                break;

            /********************************************/
            case R.id.solarEclipsesActivityMenu_mapMenuItem:
            /********************************************/
                onMapButtonClick(null);
                result = true;
                break;

            /************************************/
            default:
            /************************************/
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /************************************************************************
     ************************* Drawer handling ******************************
     ***********************************************************************/

    /**
     * Refresh navigation view
     */
    @Override
    public void refreshNavigationView() {
        // Close drawers
        if (drawerLayout != null) {
            // Any open drawer is closed before its menu is rebuilt.
            drawerLayout.closeDrawers();
        }

        // Refresh navigation view content
        if (navigationView != null) {
            // Clear menu
            navigationView.getMenu().clear();

            // Inflate menu
            if (!application.isPremium()) {
                // The menu is cleared before inflating, so repeated calls do not duplicate groups.
                // The upgrade group appears only for non-premium users, and the inflation order
                // sets the drawer order.
                navigationView.inflateMenu(R.menu.drawer_group_premium_upgrade);
            }
            navigationView.inflateMenu(R.menu.drawer_group_world_almanac);
            navigationView.inflateMenu(R.menu.drawer_group_lunar_phases);
            navigationView.inflateMenu(R.menu.drawer_group_solar_eclipses);
            navigationView.inflateMenu(R.menu.drawer_group_twitter);
            navigationView.inflateMenu(R.menu.drawer_group_about);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean result;

        // The item is marked checked and the drawer closed before the action runs.
        menuItem.setChecked(true);
        drawerLayout.closeDrawers();

        if (menuItem.getItemId() == R.id.drawer_premiumUpgradeItem) {
            // The purchase result arrives in onIabPurchaseFinished; this screen stays open.
            buyItem("com.vellavo.skyevents.premium");
            result = true;
        } else if (menuItem.getItemId() == R.id.drawer_worldAlmanacItem) {
            Intent intent = new Intent();
            intent.setClass(this, WorldAlmanacActivity.class);
            startActivity(intent);
            // The other screens finish this activity after starting, so back navigation does not
            // return here.
            finish();
            result = true;
        } else if (menuItem.getItemId() == R.id.drawer_lunarPhasesItem) {
            Intent intent = new Intent();
            intent.setClass(this, LunarPhasesActivity.class);
            startActivity(intent);
            finish();
            result = true;
        } else if (menuItem.getItemId() == R.id.drawer_solarEclipsesItem) {
            Intent intent = new Intent();
            intent.setClass(this, SolarEclipsesActivity.class);
            startActivity(intent);
            finish();
            result = true;
        } else {
            result = super.onNavigationItemSelected(menuItem);
        }

        return result;
    }

    /************************************************************************
     ***************************** Overrides ********************************
     ***********************************************************************/

    @Override
    public int getContentViewResourceId() {
        return R.layout.activity_daily_data;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.menu_solar_eclipses_activity;
    }

    @Override
    public RecyclerViewAdapter createRecyclerViewAdapter() {
        // Factory used by refresh() whenever no adapter of the expected kind is set.
        return new DailyDataActivityRecyclerViewAdapter(this);
    }

    @Override
    public boolean shouldRefreshOnResume() {
        // Returns false, so resuming does not trigger a reload; loading is driven by onConnected,
        // location and map results, and the buttons.
        return false;
    }

    @Override
    public boolean shouldInitializeSpiceManager() {
        return true;
    }
}
