/*
 * Lists the pickup stops of the driver's vehicle and, when a stop is tapped, shows that stop's
 * students in a dialog. onCreateView inflates the layout once, shows the school image stored in
 * Constants.appdata, and posts the vehicle id from appdata to the route URL. The reply replaces
 * the stop list that RvRouteAdapter draws. A tap reaches onRouteClick with a row position, which
 * indexes that same list to find the stop id for a second request. That reply fills studentList
 * and opens studentListDialog only when at least one student came back. Each request is held in
 * its own field so onDetach can cancel both.
 */
package com.obnomex.schooledriver.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Adapters.RvRouteAdapter;
import com.obnomex.schooledriver.Adapters.RvStudentListAdapter;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.Models.RouteModel;
import com.obnomex.schooledriver.Models.StudentModel;
import com.obnomex.schooledriver.R;
import com.obnomex.schooledriver.Utils.Constants;
import com.obnomex.schooledriver.Utils.Url;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCall;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCallListener;
import com.obnomex.schooledriver.WebServiceHelper.Response;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This instance is passed as the click callback to both the route adapter and the student list
 * adapter.
 */
public class RouteDetails extends Fragment implements RvRouteAdapter.OnClickHelper, RvStudentListAdapter.OnClickHelper {
    private View view;
    private RecyclerView rvRoute;
    private Communicator comm;
    private ImageView ivSchool;
    /**
     * Separate fields let a new route request cancel only an older route request, and a new
     * student request only an older student request.
     */
    private AsyncCall routeCall, stdListCall;
    /**
     * Shared by reference with RvRouteAdapter; the positions passed to onRouteClick index into
     * this list.
     */
    private List<RouteModel> list = new ArrayList<>();
    /**
     * Refilled for each tapped stop; the dialog's adapter is built over this same list.
     */
    private List<StudentModel> studentList = new ArrayList<>();
    private RvRouteAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        comm = (Communicator) context;
    }

    @Override
    public void onDetach() {
        // A reply that arrives after this screen left its activity has nowhere to show, so calls
        // still running are cancelled and their listeners are not called.
        if (routeCall != null) {
            routeCall.cancel(true);
        }
        if (stdListCall != null) {
            stdListCall.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Run on every view creation, also when the cached view is returned, so the host's drawer
        // and bar fit this screen each time.
        comm.setDrawerEnabled(false);
        comm.setActionBarType(1);
        comm.setActionBarText(getString(R.string.routeDetails));
        // Because view is assigned in this branch, a screen opened offline does not retry the
        // request when it is shown again; only a new fragment instance does.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_route_details, container, false);
            rvRoute = view.findViewById(R.id.rvRoute);
            ivSchool = view.findViewById(R.id.ivSchool);

            adapter = new RvRouteAdapter(getContext(), list, this);
            rvRoute.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rvRoute.setLayoutManager(manager);
            // An empty stored image skips loading; a failed load shows the school placeholder
            // drawable.
            if (!Constants.appdata.getSchoolImage().equalsIgnoreCase("")) {
                Picasso.get()
                        .load(Constants.appdata.getSchoolImage())
                        .error(getContext().getDrawable(R.drawable.ic_school_place_holder))
                        .into(ivSchool);
            }
            if (Constants.isOnline(getContext())) {
                getRouteDetails(Constants.appdata.getVehicleId());
            } else {
                Toast.makeText(getContext(), R.string.noInternetText, Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    /**
     * pos must be within the list's current size; the id of that stop is sent as the stoppage_id.
     */
    @Override
    public void onRouteClick(int pos) {
        getRouteStudentList(list.get(pos).getId());
    }

    /**
     * Builds the dialog over whatever studentList holds now, so it must be called only after the
     * list is filled. Back presses and touches outside are both disabled, leaving btnCancel as the
     * only way to close it.
     */
    private void studentListDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        // No parent is given, because the dialog becomes the parent once setView attaches this
        // layout.
        View alertView=getLayoutInflater().inflate(R.layout.dialog_student_list,null);
        builder.setView(alertView);
        builder.setCancelable(false);
        Dialog dialog=builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RecyclerView rvStudent=alertView.findViewById(R.id.rvStudent);
        Button btnCancel=alertView.findViewById(R.id.btnCancel);

        // A new adapter is built for each dialog; this local name hides the route adapter field.
        RvStudentListAdapter adapter=new RvStudentListAdapter(getContext(),studentList,RouteDetails.this);
        rvStudent.setAdapter(adapter);
        rvStudent.setLayoutManager(new LinearLayoutManager(getContext()));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void getRouteDetails(String vehicleId) {
        try {
            // The request body is {"vehicle_id": id}; a JSONException from building it is only
            // logged, before any dialog appears.
            JSONObject routeInfo = new JSONObject();
            routeInfo.put("vehicle_id", vehicleId);
            Log.e("TAG", "routeInfo: " + Url.GET_ROUTE_DETAILS_URL());
            // Stops a route request still in flight so its reply cannot overwrite the newer one.
            if (routeCall != null && !routeCall.isCancelled()) {
                routeCall.cancel(true);
            }
            Dialog dialog = Constants.getProgressDialog(getContext(), "");
            // Avoids showing a dialog window for an activity that is already closing.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
            routeCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", routeInfo.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String responseString = response.getResponseBody();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Success is the string "0" in error; a missing key throws
                            // JSONException, which the catch shows as a toast.
                            if (jsonObject.getString("error").equals("0")) {
                                if (jsonObject.has("response")) {
                                    JSONObject responseObject = jsonObject.getJSONObject("response");
                                    // A reply without the pickup array throws before the list is
                                    // cleared, so the old stops stay listed.
                                    JSONArray array = responseObject.getJSONArray("pickup");
                                    int length = array.length();
                                    list.clear();
                                    // Every stop must have id, stoppage_name, latitude and
                                    // longitude; all are read as strings.
                                    for (int i = 0; i < length; i++) {
                                        RouteModel model = new RouteModel();
                                        model.setId(array.getJSONObject(i).getString("id"));
                                        model.setName(array.getJSONObject(i).getString("stoppage_name"));
                                        model.setLat(array.getJSONObject(i).getString("latitude"));
                                        model.setLng(array.getJSONObject(i).getString("longitude"));
                                        list.add(model);
                                    }
                                    // One notification after the whole list is rebuilt redraws all
                                    // rows.
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                String errString;
                                // The server's errmsg is shown when present; otherwise a generic
                                // message from resources is used.
                                if (jsonObject.has("errmsg")) {
                                    errString = jsonObject.getString("errmsg");
                                } else {
                                    errString = getString(R.string.something_went_wrong);
                                }
                                Toast.makeText(getContext(), errString, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A null failure response dismisses the dialog without any message.
                    if (response != null) {
                        Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The listener above handles the outcome of this route request.
            routeCall.execute(Url.GET_ROUTE_DETAILS_URL());

        } catch (JSONException e) {
            Log.e("routeJsonEx", e.getLocalizedMessage());
        }
    }

    /**
     * Posts {"stoppage_id": id} and, on success, refills studentList and opens the dialog or
     * reports that the stop has no students.
     */
    private void getRouteStudentList(String stoppageId) {
        try {
            JSONObject stdListInfo = new JSONObject();
            stdListInfo.put("stoppage_id", stoppageId);
            Log.e("TAG", "stdList: " + Url.GET_ROUTE_STUDENT_LIST_URL());
            // Tapping two stops quickly cancels the first request still in flight, so only the
            // latest stop's students fill the list.
            if (stdListCall != null && !stdListCall.isCancelled()) {
                stdListCall.cancel(true);
            }
            Dialog dialog = Constants.getProgressDialog(getContext(), "");
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
            stdListCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", stdListInfo.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String responseString = response.getResponseBody();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.getString("error").equals("0")) {
                                if (jsonObject.has("response")) {
                                    JSONObject responseObject = jsonObject.getJSONObject("response");
                                    // A reply without the students array throws before the list is
                                    // cleared, so the earlier students remain.
                                    JSONArray array = responseObject.getJSONArray("students");
                                    int length = array.length();
                                    studentList.clear();
                                    // Only a non-empty array opens the dialog; for "students": []
                                    // the list is left empty and a toast says none were found.
                                    if (length != 0) {
                                        for (int i = 0; i < length; i++) {
                                            StudentModel model = new StudentModel();
                                            model.setStdId(array.getJSONObject(i).getString("id"));
                                            model.setStdName(array.getJSONObject(i).getString("std_name"));
                                            model.setStdClass(array.getJSONObject(i).getString("class"));
                                            model.setStdRoll(array.getJSONObject(i).getString("roll"));
                                            model.setStdSec(array.getJSONObject(i).getString("section"));
                                            model.setStdAddress(array.getJSONObject(i).getString("address"));
                                            model.setStdImage(array.getJSONObject(i).getString("photo"));
                                            model.setStdMobile(array.getJSONObject(i).getString("mobile"));
                                            model.setGuardianName(array.getJSONObject(i).getString("guardian_name"));
                                            studentList.add(model);
                                        }
                                        // Called after the loop, so the dialog's adapter sees
                                        // every parsed student.
                                        studentListDialog();
                                    } else {
                                        Toast.makeText(getContext(), "No student found on this route!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                String errString;
                                // The server's errmsg is shown when present; otherwise a generic
                                // message from resources is used.
                                if (jsonObject.has("errmsg")) {
                                    errString = jsonObject.getString("errmsg");
                                } else {
                                    errString = getString(R.string.something_went_wrong);
                                }
                                Toast.makeText(getContext(), errString, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Response response) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // A null failure response closes the dialog without any message.
                    if (response != null) {
                        Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The listener above handles the outcome of this student list request.
            stdListCall.execute(Url.GET_ROUTE_STUDENT_LIST_URL());

        } catch (JSONException e) {
            Log.e("routeJsonEx", e.getLocalizedMessage());
        }
    }
}
