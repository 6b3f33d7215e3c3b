/*
 * Shows the notifications screen. When its view is created it disables the drawer, sets action bar
 * type 1 with the notification title, and fills a vertical list with ten default NotificationModel
 * items. The view and adapter are built once per fragment instance and reused when the view is
 * requested again.
 */
package com.obnomex.schooledriver.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Adapters.RvNotificationAdapter;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.Models.NotificationModel;
import com.obnomex.schooledriver.R;

import java.util.ArrayList;
import java.util.List;

public class Notification extends Fragment {

    private Communicator comm;
    private View view;
    private RvNotificationAdapter adapter;
    private RecyclerView rvNoti;
    private List<NotificationModel> list =new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Communicator, or this cast throws ClassCastException on
        // attach.
        comm = (Communicator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        comm.setDrawerEnabled(false);
        comm.setActionBarType(1);
        comm.setActionBarText(getString(R.string.notification));
        // Only the first creation inflates and fills the list; later calls return the cached view
        // with its existing rows.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notification, container, false);
            rvNoti = view.findViewById(R.id.rvNoti);
            // Clearing before the loop keeps the list at exactly ten items.
            list.clear();
            for (int i=0;i<10;i++){
                list.add(new NotificationModel());
            }
            adapter = new RvNotificationAdapter(getActivity(),list);
            rvNoti.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            rvNoti.setLayoutManager(llm);
        }
        return view;
    }
}
