/*
 * Shows the signed-in driver's profile, helpers and vehicle details on one screen, all filled from
 * a single POST request. onCreateView inflates the layout once and keeps it in a field, binds the
 * widgets, attaches the helper adapter, and calls getDriverProfile only when Constants.isOnline
 * reports a connection; with no connection the views keep their layout defaults. The request's
 * success listener parses the JSON reply and writes text into the bound views. It also refills the
 * list the adapter shares and stores the photo in Constants.appdata before asking the host,
 * through Communicator, to update its profile display.
 */
package com.obnomex.schooledriver.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Adapters.HelperAdapter;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.Models.HelperModel;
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

public class Profile extends Fragment {
    /**
     * Set in onAttach by casting the host activity, so a host that does not implement Communicator
     * fails with ClassCastException when the fragment attaches.
     */
    private Communicator comm;
    /**
     * Kept across onCreateView calls, so the layout is inflated and the request sent only once per
     * fragment instance; later calls return this same view with its loaded data.
     */
    private View view;
    private ImageView ivProfile;
    private TextView tvName, tvId, tvDesignation, tvLicence, tvExp, tvAdhaar, tvMobile, tvAlterMob,
            tvAdd, tvDob, tvBusNo, tvRegistrationNo, tvBusDriver, tvBusHelper, tvVehicleType,
            tvChassisNo, tvBusRegDate, tvBusCapacity, tvHelperId, tvHelperName, tvHelperMobile,
            tvHelperExp, tvHelperAdd;
    /**
     * Holds the latest profile request so a new one can stop it and onDetach can cancel it.
     */
    private AsyncCall profileCall;
    private RecyclerView rvHelper;
    /**
     * The same list object is handed to HelperAdapter, so the reply must clear and refill this
     * instance, not replace it, and then notify the adapter.
     */
    private List<HelperModel> list = new ArrayList<>();
    private HelperAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        comm = (Communicator) context;
    }

    @Override
    public void onDetach() {
        // A reply that arrives after this screen left its activity has nowhere to show, so calls
        // still running are cancelled and their listeners are not called.
        if (profileCall != null) {
            profileCall.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These run on every view creation, even when the cached view is reused, so the host's bar
        // and drawer match this screen each time it is shown.
        comm.setActionBarText(getString(R.string.profile));
        comm.setActionBarType(1);
        comm.setDrawerEnabled(false);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_profile, container, false);
            initViews();
            adapter = new HelperAdapter(getContext(), list);
            rvHelper.setAdapter(adapter);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rvHelper.setLayoutManager(manager);
            if (Constants.isOnline(getContext())) {
                getDriverProfile();
            }
        }
        return view;
    }

    /**
     * Must run after view is inflated, since every lookup searches that view; fields it does not
     * assign stay null.
     */
    private void initViews() {
        ivProfile = view.findViewById(R.id.ivProfile);
        tvName = view.findViewById(R.id.tvName);
        tvId = view.findViewById(R.id.tvId);
        tvDesignation = view.findViewById(R.id.tvDesignation);
        tvLicence = view.findViewById(R.id.tvLicence);
        tvExp = view.findViewById(R.id.tvExp);
        tvAdhaar = view.findViewById(R.id.tvAdhaar);
        tvMobile = view.findViewById(R.id.tvMobile);
        tvAlterMob = view.findViewById(R.id.tvAlterMob);
        tvAdd = view.findViewById(R.id.tvAdd);
        tvDob = view.findViewById(R.id.tvDob);
        rvHelper = view.findViewById(R.id.rvHelper);
        tvBusNo = view.findViewById(R.id.tvBusNo);
        tvRegistrationNo = view.findViewById(R.id.tvRegistrationNo);
        tvBusDriver = view.findViewById(R.id.tvBusDriver);
        tvBusHelper = view.findViewById(R.id.tvBusHelper);
        tvVehicleType = view.findViewById(R.id.tvVehicleType);
        tvChassisNo = view.findViewById(R.id.tvChassisNo);
        tvBusRegDate = view.findViewById(R.id.tvBusRegDate);
        tvBusCapacity = view.findViewById(R.id.tvBusCapacity);
    }

    private void getDriverProfile() {
        Log.e("TAG", "profile: " + Url.GET_DRIVER_PROFILE_URL());
        // Stops an earlier profile request that is still in flight before the field is
        // overwritten, so the field onDetach cancels is always the newest request.
        if (profileCall != null && !profileCall.isCancelled()) {
            profileCall.cancel(true);
        }
        Dialog dialog = Constants.getProgressDialog(getContext(), "");
        // Avoids showing a dialog window for an activity that is already closing.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        // The body is an empty string, so the request names no driver; only the URL and the two
        // tokens from Constants.appdata go with it.
        profileCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", "", new AsyncCallListener() {
            @Override
            public void onSuccess(Response response) {
                // The progress dialog is closed first, so it goes away whether the reply parses,
                // reports an error or is null.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response != null) {
                    Log.e("TAG", "onSuccess: " + response.toString());
                    String responseString = response.getResponseBody();
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Success is the string "0" in error; if the key is missing, getString
                        // throws JSONException, which the catch below shows as a toast.
                        if (jsonObject.getString("error").equals("0")) {
                            // A success reply without a response object changes nothing on screen.
                            if (jsonObject.has("response")) {
                                JSONObject responseObject = jsonObject.getJSONObject("response");
                                String image = responseObject.getString("photo");
                                // Saved before comm.updateProfile() so anything the host reads
                                // from appdata already holds the new photo.
                                Constants.appdata.setDriverImage(image);
                                comm.updateProfile();
                                // An empty photo string skips loading and leaves the layout's
                                // image; a failed load shows ic_user instead.
                                if (!image.equalsIgnoreCase("")) {
                                    Picasso.get()
                                            .load(image)
                                            .error(R.drawable.ic_user)
                                            .into(ivProfile);
                                }
                                // Each getString throws on a missing key and ends parsing there:
                                // if experience is absent, name, designation and licence are set,
                                // the later fields keep their old text, and the error appears as a
                                // toast.
                                tvName.setText(responseObject.getString("driver_name"));
                                tvDesignation.setText(responseObject.getString("type"));
                                tvLicence.setText(responseObject.getString("licence_no"));
                                tvExp.setText(responseObject.getString("experience"));
                                tvAdhaar.setText(responseObject.getString("id_proof"));
                                tvMobile.setText(responseObject.getString("mobile_no"));
                                tvAlterMob.setText(responseObject.getString("mobile_no_alt"));
                                tvAdd.setText(responseObject.getString("address"));
                                tvDob.setText(responseObject.getString("birth_date"));

                                // Cleared only after helpers is found, so a reply without that
                                // array leaves the previous helper rows in place.
                                JSONArray array=responseObject.getJSONArray("helpers");
                                list.clear();
                                for (int i=0;i<array.length();i++){
                                    HelperModel model=new HelperModel();
                                    model.setHelperId(array.getJSONObject(i).getString("helper_id"));
                                    model.setHelperName(array.getJSONObject(i).getString("helper_name"));
                                    model.setHelperMob(array.getJSONObject(i).getString("helper_mobile"));
                                    model.setHelperAltrMob(array.getJSONObject(i).getString("helper_alt_mobile"));
                                    model.setHelperDob(array.getJSONObject(i).getString("birth_date"));
                                    model.setHelperAdd(array.getJSONObject(i).getString("address"));
                                    model.setHelperIdProof(array.getJSONObject(i).getString("id_proof"));
                                    model.setHelperExp(array.getJSONObject(i).getString("experience"));
                                    model.setHelperImg(array.getJSONObject(i).getString("helper_photo"));
                                    list.add(model);
                                }
                                // One notification after the whole list is rebuilt redraws every
                                // helper row.
                                adapter.notifyDataSetChanged();

                                // The vehicle fields are set after the helper list, so a missing
                                // helper key also leaves these unset.
                                tvBusNo.setText(responseObject.getString("vehicle_name_no"));
                                tvRegistrationNo.setText(responseObject.getString("reg_no"));
                                tvVehicleType.setText(responseObject.getString("vehicle_type"));
                                tvChassisNo.setText(responseObject.getString("chassis_no"));
                                tvBusRegDate.setText(responseObject.getString("reg_date"));
                                tvBusCapacity.setText(responseObject.getString("capacity"));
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
                        // The "" + prefix turns a null message into the text "null" instead of
                        // passing null to makeText.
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
                    // A null failure response dismisses the dialog silently, without a message.
                    Toast.makeText(getContext(), response.getResponseMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The URL is passed to execute rather than to the constructor; the listener above receives
        // the outcome.
        profileCall.execute(Url.GET_DRIVER_PROFILE_URL());
    }

}
