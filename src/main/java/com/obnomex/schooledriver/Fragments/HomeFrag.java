/*
 * Shows the driver's student list for the current pick-up or drop phase and sends each pick, undo
 * and finish action to the server. getPickDropList posts the vehicle, session and step, then
 * rebuilds the shared list, stores the returned status and step, and calls initUI to relabel the
 * header and button. Pick and undo rows post one student's id with the current status and, on
 * success, reload the list for the same step. The finish button, after a confirm dialog, requests
 * the list for the step the server named as next. The status lives in the static
 * Constants.PICK_DROP_STATUS, so a pick or undo sent before the first reply carries whatever that
 * field already holds.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obnomex.schooledriver.Adapters.RvDropAdapter;
import com.obnomex.schooledriver.Adapters.RvPickupAdapter;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.Models.PickupModel;
import com.obnomex.schooledriver.R;
import com.obnomex.schooledriver.Utils.Constants;
import com.obnomex.schooledriver.Utils.Url;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCall;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCallListener;
import com.obnomex.schooledriver.WebServiceHelper.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the row click handler for RvPickupAdapter and as the click listener for the finish
 * button; every network reply comes back here through anonymous AsyncCallListener objects.
 */
public class HomeFrag extends Fragment implements RvPickupAdapter.OnClickHelper, View.OnClickListener {

    private Communicator communicator;
    private View view;
    private TextView tvSchoolName;
    private TextView tvDate;
    private TextView tvStatus;
    private TextView tvNoData;
    private TabLayout tabLayout;
    private ViewPager homeVp;
    private RecyclerView rvPickup, rvDrop;
    private RvPickupAdapter pickAdapter;
    private RvDropAdapter dropAdapter;
    /**
     * Rows shown by pickAdapter. The same instance is cleared and refilled on each list reply, so
     * the adapter needs only notifyDataSetChanged, and the row indexes passed to onPickClick and
     * onUndoClick point into it.
     */
    private List<PickupModel> list = new ArrayList<>();
    private List<PickupModel> undoList = new ArrayList<>();
    private Button btnFinishPickup;
    private LinearLayout llPickup, llDrop;
    /**
     * Shared by the list fetch and the pick update, so starting either one cancels a pending call
     * of the other kind; undo has its own field.
     */
    private AsyncCall pickDropCall;
    private AsyncCall undoCall;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Step of the list last shown, set from each list reply; reloads after a pick or undo ask for
     * this step again. It holds "1" until the first reply.
     */
    private String pickDropStep = "1";
    /**
     * Step the server names as next, empty until the first reply. The finish confirmation requests
     * this step, and a value of "1" makes initUI reset the stored step to "1" and fetch again.
     */
    private String nextStep = "";
    private String fromUndo = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Communicator; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        communicator = (Communicator) context;
    }

    @Override
    public void onDetach() {
        // A reply that arrives after this screen left its activity has nowhere to show, so calls
        // still running are cancelled and their listeners are not called.
        if (pickDropCall != null) {
            pickDropCall.cancel(true);
        }
        if (undoCall != null) {
            undoCall.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drawer and action bar settings are applied every time the view is created, including
        // when the cached view is reused, because other screens such as Notification change them.
        communicator.setDrawerEnabled(true);
        communicator.setActionBarType(0);
        communicator.setActionBarText(getString(R.string.home));

        // The inflated view is kept in a field, so setup and the first fetch run once per fragment
        // instance; coming back to this fragment reuses the view and list without a new request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            initViews();
            initClicks();
            pickAdapter = new RvPickupAdapter(getContext(), list, this);
            rvPickup.setAdapter(pickAdapter);
            LinearLayoutManager lm = new LinearLayoutManager(getContext());
            rvPickup.setLayoutManager(lm);
            // The first fetch uses the step saved in appdata, which each list reply overwrites, so
            // the screen resumes the phase it was last in.
            getPickDropList(Constants.appdata.getPickDropState());
            initUI();

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull to refresh repeats the fetch for the saved step; getPickDropList then
                    // skips its progress dialog because the refresh spinner is already showing.
                    getPickDropList(Constants.appdata.getPickDropState());
                }
            });
        }
        return view;
    }

    private void initUI() {
        tvSchoolName.setText(Constants.appdata.getSchoolName());

        String dateFormat = "dd/MM/yyyy";
        // Day and month come out as two digits and the year as four, joined by slashes; the
        // English locale keeps the digits and separators the same whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        String currentDate = sdf.format(new Date());
        tvDate.setText(currentDate);

        Log.e("status", Constants.PICK_DROP_STATUS);
        // Labels follow the status from the last reply; any value other than the three named ones
        // falls through to the school drop labels.
        if (Constants.PICK_DROP_STATUS.equalsIgnoreCase("homePickUp")) {
            btnFinishPickup.setText("Finish Pickup");
            tvStatus.setText("Home Pickup");
        } else if (Constants.PICK_DROP_STATUS.equalsIgnoreCase("homeDropUp")) {
            btnFinishPickup.setText("Finish Drop Off");
            tvStatus.setText("Home Drop");
        } else if (Constants.PICK_DROP_STATUS.equalsIgnoreCase("schoolPickUp")) {
            btnFinishPickup.setText("Finish Pickup");
            tvStatus.setText("School Pickup");
        } else {
            tvStatus.setText("School Drop");
            btnFinishPickup.setText("Finish Drop");
        }

        // Each list reply calls initUI, so this check runs after every fetch: when the server's
        // next step is "1", the stored step is reset to "1" and the list is fetched again for it.
        if (nextStep.equalsIgnoreCase("1")) {
            Constants.appdata.setPickDropState("1");
            getPickDropList(Constants.appdata.getPickDropState());
        }
    }

    private void initViews() {
        tvSchoolName = view.findViewById(R.id.tvSchoolName);
        tvDate = view.findViewById(R.id.tvDate);
        tabLayout = view.findViewById(R.id.tabLayout);
        homeVp = view.findViewById(R.id.homeVp);
        rvPickup = view.findViewById(R.id.rvPickup);
        rvDrop = view.findViewById(R.id.rvDrop);
        btnFinishPickup = view.findViewById(R.id.btnFinishPickup);
        llPickup = view.findViewById(R.id.llPickup);
        tvStatus = view.findViewById(R.id.tvStatus);
        tvNoData = view.findViewById(R.id.tvNoData);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    private void initClicks() {
        btnFinishPickup.setOnClickListener(this);
    }

    @Override
    public void onPickClick(int index) {
        // The index comes from the adapter and refers to the two-pass order built in
        // getPickDropList, not to the order of the server's studentList.
        updatePickDropStatus(list.get(index));
    }

    @Override
    public void onUndoClick(int index) {
        undoPickDrop(index);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnFinishPickup) {
            showConfirmDialog();
        }
    }

    /**
     * Posts the vehicle id, session code and step to the list endpoint. On success it replaces the
     * list, stores status and step, and relabels the screen through initUI. For example, with
     * state "2" the body carries "step":"2", but the step that gets saved is the one in the reply,
     * not the argument.
     */
    private void getPickDropList(String state) {
        try {
            JSONObject object = new JSONObject();
            object.put("vehicle_id", Constants.appdata.getVehicleId());
            object.put("session_code", Constants.appdata.getSessionCode());
            object.put("step", state);

            // An older list or pick request still pending is cancelled before this one starts, so
            // only one of them runs at a time.
            if (pickDropCall != null && !pickDropCall.isCancelled()) {
                pickDropCall.cancel(true);
            }
            // The dialog is created on every call but shown only when the swipe spinner is not
            // active and the activity is not finishing; the callbacks below clear whichever of the
            // two indicators is in use.
            final Dialog dialog = Constants.getProgressDialog(getContext(), "");
            if (!refreshLayout.isRefreshing()) {
                if (!getActivity().isFinishing()) {
                    dialog.show();
                }
            }

            pickDropCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", object.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String data = response.getResponseBody();
                        try {
                            JSONObject object = new JSONObject(data);
                            String error = object.getString("error");
                            // Only an "error" value of exactly "0" counts as success. A reply
                            // without an "error" key throws JSONException, which is only logged.
                            if (error.equals("0")) {
                                if (object.has("response")) {
                                    JSONObject responseObject = object.getJSONObject("response");
                                    // The status is kept in a static field; initUI reads it for
                                    // the labels, and the pick and undo requests send it as
                                    // "status".
                                    Constants.PICK_DROP_STATUS = responseObject.getString("status");
                                    pickDropStep = responseObject.getString("step");
                                    // The step is stored in two places: in the field, which the
                                    // reloads after pick and undo use, and in appdata, which the
                                    // first fetch and pull to refresh use.
                                    Constants.appdata.setPickDropState(responseObject.getString("step"));
                                    nextStep = responseObject.getString("next_step");

                                    JSONArray response_array = responseObject.getJSONArray("studentList");

                                    // Students whose status is neither "0" nor "1" match neither
                                    // loop below and are left out. For example, statuses 1, 0, 1,
                                    // 0 give rows in server order 2, 4, 1, 3.
                                    int length = response_array.length();
                                    list.clear();
                                    // students with status "0" are listed first, those with status "1" after them
                                    for (int i = 0; i < length; i++) {
                                        if (response_array.getJSONObject(i).getString("status").equalsIgnoreCase("0")) {
                                            PickupModel model = new PickupModel();
                                            model.setId(response_array.getJSONObject(i).getString("id"));
                                            model.setStdId(response_array.getJSONObject(i).getString("stu_id"));
                                            model.setStdName(response_array.getJSONObject(i).getString("std_name"));
                                            model.setClassName(response_array.getJSONObject(i).getString("class"));
                                            model.setRoll(response_array.getJSONObject(i).getString("roll"));
                                            model.setSec(response_array.getJSONObject(i).getString("section"));
                                            model.setAddress(response_array.getJSONObject(i).getString("address"));
                                            model.setPhoto(response_array.getJSONObject(i).getString("photo"));
                                            model.setMobile(response_array.getJSONObject(i).getString("mobile"));
                                            model.setGuardian(response_array.getJSONObject(i).getString("guardian_name"));
                                            // isUndo gets the numeric status, so rows from this
                                            // pass carry 0 and rows from the next pass carry 1.
                                            model.setIsUndo(response_array.getJSONObject(i).getInt("status"));
                                            list.add(model);
                                        }
                                    }

                                    for (int i = 0; i < length; i++) {
                                        if (response_array.getJSONObject(i).getString("status").equalsIgnoreCase("1")) {
                                            PickupModel model = new PickupModel();
                                            model.setId(response_array.getJSONObject(i).getString("id"));
                                            model.setStdId(response_array.getJSONObject(i).getString("stu_id"));
                                            model.setStdName(response_array.getJSONObject(i).getString("std_name"));
                                            model.setClassName(response_array.getJSONObject(i).getString("class"));
                                            model.setRoll(response_array.getJSONObject(i).getString("roll"));
                                            model.setSec(response_array.getJSONObject(i).getString("section"));
                                            model.setAddress(response_array.getJSONObject(i).getString("address"));
                                            model.setPhoto(response_array.getJSONObject(i).getString("photo"));
                                            model.setMobile(response_array.getJSONObject(i).getString("mobile"));
                                            model.setGuardian(response_array.getJSONObject(i).getString("guardian_name"));
                                            model.setIsUndo(response_array.getJSONObject(i).getInt("status"));
                                            list.add(model);
                                        }
                                    }

                                    // The adapter holds this same list, so a data-set notification
                                    // is enough. initUI then relabels the screen and may start
                                    // another fetch when next_step is "1".
                                    pickAdapter.notifyDataSetChanged();
                                    initUI();
                                }

                            } else {
                                String errormsg;

                                // The server's errmsg is shown when present, otherwise a generic
                                // string.
                                if (object.has("errmsg")) {
                                    errormsg = object.getString("errmsg");
                                } else {
                                    errormsg = getString(R.string.something_went_wrong);
                                }
                                Toast.makeText(getContext(), errormsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("jsonEx", e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Response response) {
                    // A failed call clears the same indicator a success would, so neither the
                    // dialog nor the spinner stays up.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    // A null response closes the indicator and shows no message.
                    if (response != null) {
                        Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            pickDropCall.execute(Url.GET_PICK_DROP_URL());
        } catch (JSONException e) {
            Log.e("routeJsonEx", e.getLocalizedMessage());
        }
    }

    /**
     * Sends one student's id with the current phase status and the vehicle id. After a success it
     * shows a toast for the phase and reloads the list for pickDropStep, so the row appears
     * wherever the server's new status puts it.
     */
    private void updatePickDropStatus(PickupModel model) {
        try {
            JSONObject object = new JSONObject();
            object.put("std_id", model.getStdId());
            object.put("status", Constants.PICK_DROP_STATUS);
            object.put("vehicle_id", Constants.appdata.getVehicleId());

            // Reuses pickDropCall, so a pick cancels a list fetch that is still pending, and the
            // reload after success takes its place.
            if (pickDropCall != null && !pickDropCall.isCancelled()) {
                pickDropCall.cancel(true);
            }
            final Dialog dialog = Constants.getProgressDialog(getContext(), "");
            // Unlike the list fetch, a pick always shows the progress dialog, even during a pull
            // to refresh.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }

            pickDropCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", object.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String data = response.getResponseBody();
                        try {
                            JSONObject object = new JSONObject(data);
                            String error = object.getString("error");
                            if (error.equals("0")) {
                                if (object.has("response")) {
                                    // The toast wording is chosen from the status field as read
                                    // when the reply arrives.
                                    if (Constants.PICK_DROP_STATUS.equalsIgnoreCase("homePickUp")) {
                                        Toast.makeText(getContext(), "Picked from home!", Toast.LENGTH_SHORT).show();
                                    } else if (Constants.PICK_DROP_STATUS.equalsIgnoreCase("homeDropUp")) {
                                        Toast.makeText(getContext(), "Dropped at home!", Toast.LENGTH_SHORT).show();
                                    } else if (Constants.PICK_DROP_STATUS.equalsIgnoreCase("schoolPickUp")) {
                                        Toast.makeText(getContext(), "Picked from school!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "Dropped at school!", Toast.LENGTH_SHORT).show();
                                    }

                                    // Reloads with pickDropStep; each list reply sets it and the
                                    // appdata step to the same value.
                                    getPickDropList(pickDropStep);
                                }
                            } else {
                                String errormsg;

                                if (object.has("errmsg")) {
                                    errormsg = object.getString("errmsg");
                                } else {
                                    errormsg = getString(R.string.something_went_wrong);
                                }
                                Toast.makeText(getContext(), errormsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Here parse errors are shown to the driver as a toast, whereas the
                            // list fetch only logs them.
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
                    if (response != null) {
                        Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            pickDropCall.execute(Url.UPDATE_PICK_DROP_STATUS_URL());
        } catch (JSONException e) {
            Log.e("routeJsonEx", e.getLocalizedMessage());
        }
    }

    /**
     * Back presses and outside touches are disabled, so only the two buttons close the dialog. Its
     * views are looked up after show, on the inflated layout the dialog displays.
     */
    private void showConfirmDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogview = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        builder.setView(dialogview);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        TextView tvTitle = dialogview.findViewById(R.id.tvMsg);
        tvTitle.setText(getString(R.string.confirmText));

        TextView btYes = dialogview.findViewById(R.id.btYes);
        TextView btNo = dialogview.findViewById(R.id.btNo);

        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Yes asks the list endpoint for nextStep, so the reply moves the screen to the
                // next phase and its labels.
                getPickDropList(nextStep);
            }
        });

        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the same body as updatePickDropStatus, but to the undo endpoint; on success it reloads
     * the list for pickDropStep without a toast.
     */
    private void undoPickDrop(int index) {
        try {
            JSONObject object = new JSONObject();
            object.put("std_id", list.get(index).getStdId());
            object.put("status", Constants.PICK_DROP_STATUS);
            object.put("vehicle_id", Constants.appdata.getVehicleId());

            // Undo has its own call field, so it cancels only an earlier pending undo and never a
            // list fetch or a pick.
            if (undoCall != null && !undoCall.isCancelled()) {
                undoCall.cancel(true);
            }
            final Dialog dialog = Constants.getProgressDialog(getContext(), "");
            if (!getActivity().isFinishing()) {
                dialog.show();
            }

            undoCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", object.toString(), new AsyncCallListener() {
                @Override
                public void onSuccess(Response response) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (response != null) {
                        Log.e("TAG", "onSuccess: " + response.toString());
                        String data = response.getResponseBody();
                        try {
                            JSONObject object = new JSONObject(data);
                            String error = object.getString("error");
                            if (error.equals("0")) {
                                if (object.has("response")) {
                                    getPickDropList(pickDropStep);
                                }
                            } else {
                                String errormsg;

                                if (object.has("errmsg")) {
                                    errormsg = object.getString("errmsg");
                                } else {
                                    errormsg = getString(R.string.something_went_wrong);
                                }
                                Toast.makeText(getContext(), errormsg, Toast.LENGTH_SHORT).show();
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
                    if (response != null) {
                        Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            undoCall.execute(Url.UNDO_URL());
        } catch (JSONException e) {
            Log.e("routeJsonEx", e.getLocalizedMessage());
        }
    }
}
