/*
 * Lists emergency contacts from the server and lets the driver dial them. On first view creation
 * it sets up the RecyclerView over a shared list and, if the device is online, posts a request.
 * The success callback parses the JSON reply into EmergencyModel items, refills that list and
 * notifies the adapter. A row's call action comes back through onCallClick, which reads the same
 * list by position.
 */
package com.obnomex.schooledriver.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Adapters.RvEmergencyAdapter;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.Models.EmergencyModel;
import com.obnomex.schooledriver.R;
import com.obnomex.schooledriver.Utils.Constants;
import com.obnomex.schooledriver.Utils.Url;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCall;
import com.obnomex.schooledriver.WebServiceHelper.AsyncCallListener;
import com.obnomex.schooledriver.WebServiceHelper.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContact extends Fragment implements RvEmergencyAdapter.OnClickHelper {

    private Communicator comm;

    private View view;
    private RecyclerView rvEmergency;
    private RvEmergencyAdapter adapter;

    private AsyncCall emergencyCall;

    /**
     * The adapter holds this same list object, and the callback changes it in place before calling
     * notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<EmergencyModel> list = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        comm = (Communicator) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs every time the view is requested, not just the first time, so the action bar and
        // drawer are reset whenever this screen returns.
        comm.setDrawerEnabled(false);
        comm.setActionBarType(1);
        comm.setActionBarText(getString(R.string.emergencyCon));

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_emergency_contact, container, false);
            rvEmergency = view.findViewById(R.id.rvEmergency);

            adapter = new RvEmergencyAdapter(getContext(), list, this);
            rvEmergency.setAdapter(adapter);

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rvEmergency.setLayoutManager(manager);

            // When offline no request is made and the list stays empty. Because the view is then
            // reused, the fetch isn't tried again when the screen returns.
            if (Constants.isOnline(getContext())) {
                getEmergencyContact();
            }
        }
        return view;
    }

    private void getEmergencyContact() {
        // A previous call that isn't cancelled yet is cancelled before a new one is built, so the
        // new request takes its place in emergencyCall.
        if (emergencyCall != null && !emergencyCall.isCancelled()) {
            emergencyCall.cancel(true);
        }
        // Sends a POST with the stored auth and db tokens and an empty body; the target URL is
        // passed to execute below.
        emergencyCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", "",
                new AsyncCallListener() {
                    @Override
                    public void onSuccess(Response response) {
                        if (response != null) {
                            Log.e("TAG", "onSuccess: " + response.toString());
                            String responseBody = response.getResponseBody();
                            try {
                                JSONObject responseObj = new JSONObject(responseBody);
                                // Expects a reply like
                                // {"error":0,"response":[{"person":"...","number":"..."}]}. A
                                // missing key or a body that isn't JSON throws JSONException,
                                // which the catch below only logs.
                                int error = responseObj.getInt("error");
                                if (error == 0) {
                                    JSONArray responseArray = responseObj.getJSONArray("response");
                                    int listLen = responseArray.length();
                                    // An empty array keeps the old items and shows the server's
                                    // errmsg, or the generic message when there is none. Only a
                                    // non-empty array clears and refills the list.
                                    if (listLen != 0) {
                                        list.clear();
                                        for (int i = 0; i < listLen; i++) {
                                            EmergencyModel emergencyModel = new EmergencyModel();
                                            emergencyModel.setName(responseArray.getJSONObject(i).getString("person"));
                                            emergencyModel.setNum(responseArray.getJSONObject(i).getString("number"));
                                            list.add(emergencyModel);
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // getContext() is null once the fragment is detached, so a
                                        // reply that arrives after leaving the screen shows no
                                        // toast.
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), responseObj.has("errmsg") ? responseObj.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), responseObj.has("errmsg") ? responseObj.getString("errmsg") : getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("TAG", "onSuccessJsonEx: " + e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Response response) {
                        // A null response ends the callback silently, with no log and no toast.
                        if (response != null) {
                            Log.e("TAG", "onFailure: " + response.toString());
                            if (getContext() != null) {
                                Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        emergencyCall.execute(Url.GET_EMERGENCY_CONTACT_URL());
    }

    @Override
    public void onCallClick(int pos) {
        // Opens the dialer with the contact's number, as the student adapters do.
        if (!list.get(pos).getNum().equalsIgnoreCase("")) {
            // Uri.fromParts puts the number in as the tel scheme-specific part, so the dialer
            // opens with it filled in and the user still has to press call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", list.get(pos).getNum(), null)));
        } else {
            Toast.makeText(getContext(), "No contact number found!", Toast.LENGTH_SHORT).show();
        }
    }
}
