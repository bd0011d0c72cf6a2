/*
 * Loads the event list from a web endpoint and shows it in a RecyclerView through
 * RVAdapterEventsNonEx. onCreate reads the page arguments and starts with an empty eventList.
 * onCreateView builds rootView and recyclerView, and onActivityCreated then calls backgroundFetch.
 * backgroundFetch either sends the request or, when offline, shows a dialog that ends the
 * activity. jsonRequest shows a progress dialog and sends a Volley POST. Its response handler
 * parses the events, then either installs a new adapter or shows a "no events" text. Both the
 * success and error handlers dismiss the dialog and stop the per-request queue.
 */
package com.alnerix.ace;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.gc.materialdesign.views.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonExecutiveEventsFragment extends Fragment {
    /**
     * Holds the "success" code of the latest response. It is read again after parsing: 1 installs
     * the list and 0 shows the empty text. Any other value leaves the view as it was.
     */
    int success;
    Fragment fragment;
    // The fragment argument representing the section number for a fragment.
    private static final String PAGE_NUM = "pageNum";
    /**
     * Rebuilt from scratch on each response whose success is 1, then handed to eventList and the
     * adapter.
     */
    public List<Event> mEventsList;
    /**
     * Set by showProgressDialog and nulled after dismissal in either listener, so the dialog is
     * dismissed at most once.
     */
    private ProgressDialog pDialog;

    private static final String PAGE_TITLE = "pageTitle";
    /**
     * Empty after onCreate; replaced by mEventsList only when a successful response reaches the UI
     * update.
     */
    public List<Event> eventList;
    private int mPageNum;
    private String mPageTitle;
    public RecyclerView recyclerView;
    public LinearLayoutManager llm;
    public ProgressBar progressBar;
    public View rootView;
    public RVAdapterEventsNonEx rvAdapter;
    public RelativeLayout relativeLayout;
    private Button addEvent;
    private int position;
    private static final String ARG_POSITION = "position";
    private String msg;
    private OnFragmentInteractionListener mListener;
    private static boolean executive;
    /**
     * Static, so every instance shares this value, and each newInstance call overwrites it for all
     * of them.
     */
    private static boolean isExecutive = false;
    // url to get all events
    private static String url_all_events = System.getProperty("ace.events.url", "http://events.example/php/get_events.php");
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_EVENTS = "events";
    /**
     * Static, so it keeps the array from the most recent successful response across all instances
     * of the fragment.
     */
    static JSONArray eventsArray = null;
    JSONObject json = null;

    /**
     * Returns true only when an active network exists, is connected and reports itself available.
     * A null active network gives false.
     */
    private boolean isOnline(Context ctx) {
        ConnectivityManager conMgr =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = conMgr.getActiveNetworkInfo();
        if (i == null || !i.isConnected()) {
            // Not connected to Internet
            return false;
        }
        return i.isAvailable();
    }

    public NonExecutiveEventsFragment() {

    }

    /**
     * Page number and title go into the argument bundle, which onCreate reads back. The executive
     * flag is stored in the static field instead of the bundle.
     */
    public static NonExecutiveEventsFragment newInstance(int pageNum, String pageTitle, boolean executive) {
        NonExecutiveEventsFragment fragment = new NonExecutiveEventsFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_NUM, pageNum);
        args.putString(PAGE_TITLE, pageTitle);
        fragment.setArguments(args);
        isExecutive = executive;
        return fragment;
    }

    /**
     * When no arguments are set, mPageNum stays 0 and mPageTitle stays null. setRetainInstance
     * keeps this instance, and its lists, across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageNum = getArguments().getInt(PAGE_NUM);
            mPageTitle = getArguments().getString(PAGE_TITLE);
        }
        eventList = new ArrayList<>();
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView in the fragment lifecycle, so the response handler can rely on
        // recyclerView and rootView being set.
        backgroundFetch();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * When offline, the alert cannot be cancelled, and its only button finishes the host activity
     * instead of retrying.
     */
    public void backgroundFetch() {
        if (isOnline(getActivity())) {
            jsonRequest();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("ERROR")
                    .setMessage("Not connected to internet !")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Sends a POST request for all events and shows them in the list
     */
    private void jsonRequest() {
        // You now add key/value pairs to the post parameters. You could do
        // this in the constructor as well.
        Map<String, String> params = new HashMap<String, String>();
        // For example, manufacturer "M" and model "N1" give "M N1". That string is the only POST
        // parameter sent.
        String device = android.os.Build.MANUFACTURER
                + " " + android.os.Build.MODEL;
        params.put("device", device);
        System.out.println(params);
        // A new request queue is created on every fetch instead of being shared, and stopped
        // once its answer is handled.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        // The request carries the POST method, the URL, the device map and the two listeners
        // defined below.
        CustomRequest req = new CustomRequest(Request.Method.POST, url_all_events,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            System.out.println(response.toString());
                            // Parsing json object response
                            // response will be a json object
                            success = response.getInt("success");
                            Log.d("VOLLEY RESPONSE:", response.toString());
                            VolleyLog.v("Response:%n %s", response
                                    .toString(4));
                            if (success == 1) {
                                // events found
                                // Getting Array of eventsArray
                                eventsArray = response.getJSONArray(TAG_EVENTS);
                                mEventsList = new ArrayList<Event>();

                                // looping through all events
                                for (int i = 0; i < eventsArray.length(); i++) {
                                    JSONObject c = eventsArray.getJSONObject(i);

                                    // Storing each json item in variable
                                    String cliqueName = c.getString("CLIQUE");
                                    String cliqueTopic = c.getString("TOPIC");
                                    String cliqueHandledBy = c.getString("PERSON");
                                    String cliqueDate = c.getString("DATE");
                                    String cliqueTime = c.getString("TIME");
                                    String sno = c.getString("SNO");
                                    String venue = c.getString("VENUE");
                                    System.out.println(cliqueName);
                                    System.out.println(cliqueTopic);
                                    System.out.println(cliqueHandledBy);
                                    System.out.println(cliqueDate);
                                    System.out.println(cliqueTime);
                                    mEventsList.add(new Event(
                                            cliqueName, cliqueTopic,
                                            cliqueHandledBy, cliqueDate, cliqueTime, sno, venue));
                                }
                                // "message" is required in both branches. If it is absent, the
                                // events parsed above are never shown.
                                msg = response.getString("message");
                            } else {
                                // no events found
                                msg = response.getString("message");
                            }
                            // This guards against updating the UI once the fragment has left its
                            // activity or the activity has started finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // A new adapter is created and set on each successful response,
                                // rather than the old one being notified.
                                if (success == 1) {
                                    eventList = mEventsList;
                                    rvAdapter = new RVAdapterEventsNonEx(recyclerView, eventList);
                                    recyclerView.setAdapter(rvAdapter);
                                } else if (success == 0) {
                                    // rootView comes from onCreateView; the text view is looked up
                                    // each time the empty case occurs.
                                    TextView tv = rootView.findViewById(R.id.tv_no_events_nonex);
                                    tv.setText("No upcoming events ! :(");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether parsing succeeded or threw, so the dialog never stays
                            // on screen after a response.
                            if (pDialog != null) {
                                pDialog.dismiss();
                                pDialog = null;
                            }
                            requestQueue.stop();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                requestQueue.stop();
            }
        });

        System.out.println("Volley req being made in NonExecutiveEventsFragment");

        // add the request object to the queue to be executed
        showProgressDialog();
        requestQueue.add(req);
    }

    /**
     * Each call builds a fresh non-cancellable dialog and overwrites pDialog with it.
     */
    private void showProgressDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here; the fragment manager attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_non_executive_events, container, false);
        relativeLayout = rootView.findViewById(R.id.main_relative_layout);
        recyclerView = rootView.findViewById(R.id.recyc_view_events);
        llm = new LinearLayoutManager(rootView.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.scrollToPosition(0);
        recyclerView.setLayoutManager(llm);
        // setHasFixedSize tells the RecyclerView that content changes will not change its own
        // size, so it can skip extra layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Binds any view-injection annotations of this fragment against the freshly inflated
        // rootView.
        ButterKnife.inject(this, rootView);

        // Setting the root view's elevation
        ViewCompat.setElevation(rootView, 50);

        return rootView;
    }

    /**
     * Forwards the URI to the host only while a listener is attached; after onDetach the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener. If it does not, the cast
     * fails and is rethrown with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the detached activity and onButtonPressed
        // becomes a no-op.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
