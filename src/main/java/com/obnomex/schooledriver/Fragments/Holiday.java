/*
 * Fetches the holiday list for the stored session code and shows it in a RecyclerView. On first
 * view creation it sets up the adapter over a shared list and calls getHolidays. getHolidays wraps
 * the session code in a JSON body and posts it. Its success callback parses each array entry into
 * a HolidayModel, refills the list and notifies the adapter, and errors end in a toast or a log
 * line.
 */
package com.obnomex.schooledriver.Fragments;

import android.content.Context;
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

import com.obnomex.schooledriver.Adapters.RvHolidayAdapter;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.Models.HolidayModel;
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

public class Holiday extends Fragment {

    private Communicator comm;

    private View view;
    private RecyclerView rvHoliday;
    private RvHolidayAdapter adapter;

    private AsyncCall holidayCall;

    /**
     * The adapter is built over this exact list, so the callback clears and refills it in place
     * instead of assigning a new list.
     */
    private List<HolidayModel> list = new ArrayList<>();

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
        // Runs on each view request, so returning to this screen resets the action bar title and
        // disables the drawer again.
        comm.setDrawerEnabled(false);
        comm.setActionBarType(1);
        comm.setActionBarText(getString(R.string.holiday));

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_holiday, container, false);
            rvHoliday = view.findViewById(R.id.rvHoliday);

            adapter = new RvHolidayAdapter(getContext(), list);
            rvHoliday.setAdapter(adapter);

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rvHoliday.setLayoutManager(manager);

            // Called only with the first view, so the list is fetched once per fragment instance.
            // The session code comes from Constants.appdata, which is set when the app starts.
            getHolidays(Constants.appdata.getSessionCode());
        }
        return view;
    }

    /**
     * For a session code S1 this builds the body {"session_code":"S1"}. A null code makes put
     * remove the key, which leaves the body as {}.
     */
    private void getHolidays(String sessionCode) {
        try {
            JSONObject mainJson = new JSONObject();
            mainJson.put("session_code", sessionCode);

            // A previous request that isn't cancelled yet is cancelled before the new one is
            // built, so the new request takes its place in holidayCall.
            if (holidayCall != null && !holidayCall.isCancelled()) {
                holidayCall.cancel(true);
            }
            Log.e("holidayJson: ", mainJson.toString() + " Url: " + Url.GET_HOLIDAY_LIST_URL());
            // Posts the JSON body with the stored auth and db tokens to the holiday list URL
            // passed to execute below.
            holidayCall = new AsyncCall(true, Constants.appdata.getAuthToken(), true, Constants.appdata.getDbToken(), "POST", mainJson.toString(),
                    new AsyncCallListener() {
                        @Override
                        public void onSuccess(Response response) {
                            if (response != null) {
                                Log.e("TAG", "onSuccess: " + response.toString());
                                String responseBody = response.getResponseBody();
                                try {
                                    JSONObject responseObj = new JSONObject(responseBody);
                                    // An error value of 0 means success. Any other value shows the
                                    // server's errmsg, or the generic message when errmsg is
                                    // missing.
                                    int error = responseObj.getInt("error");
                                    if (error == 0) {
                                        JSONArray responseArray = responseObj.getJSONArray("response");
                                        int listLen = responseArray.length();
                                        // An empty array keeps any earlier rows and shows "No
                                        // holiday found!". Only a non-empty array clears the list
                                        // before adding.
                                        if (listLen != 0) {
                                            list.clear();
                                            for (int i = 0; i < listLen; i++) {
                                                HolidayModel holidayModel = new HolidayModel();
                                                // Each entry must have id, holiday_name, from_date,
                                                // to_date, holiday_type and number_days keys, or
                                                // getString throws JSONException and the catch below
                                                // logs it. All values are kept as strings, so
                                                // number_days isn't parsed as a number here.
                                                holidayModel.setId(responseArray.getJSONObject(i).getString("id"));
                                                holidayModel.setHolidayName(responseArray.getJSONObject(i).getString("holiday_name"));
                                                holidayModel.setFromDate(responseArray.getJSONObject(i).getString("from_date"));
                                                holidayModel.setToDate(responseArray.getJSONObject(i).getString("to_date"));
                                                holidayModel.setHolidayType(responseArray.getJSONObject(i).getString("holiday_type"));
                                                holidayModel.setNumberOfDays(responseArray.getJSONObject(i).getString("number_days"));
                                                list.add(holidayModel);
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // Skips the toast when the reply arrives after the
                                            // fragment has detached, because getContext() is then
                                            // null.
                                            if (getContext() != null) {
                                                Toast.makeText(getContext(), "No holiday found!", Toast.LENGTH_SHORT).show();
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
                            // A null response is ignored. A non-null one is logged and, while the
                            // fragment is attached, reported with the generic message.
                            if (response != null) {
                                Log.e("TAG", "onFailure: " + response.toString());
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
            holidayCall.execute(Url.GET_HOLIDAY_LIST_URL());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG", "getHolidayJSonEx: " + e.getLocalizedMessage());
        }
    }
}
