/*
 * Shows a vertical list of ten default PickupModel rows and a finish button, using the same row
 * adapter as the home screen. The layout, button listener and rows are set up only while the view
 * field is still empty, and are reused afterwards. Unlike the other screens here, it leaves the
 * drawer and action bar as they are, and its pick, undo and button callbacks take no action.
 */
package com.obnomex.schooledriver.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Adapters.RvPickupAdapter;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.Models.PickupModel;
import com.obnomex.schooledriver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with RvPickupAdapter and with the finish button, so both kinds of click arrive
 * at the handlers below.
 */
public class PickupFrag extends Fragment implements RvPickupAdapter.OnClickHelper, View.OnClickListener {


    private Communicator comm;
    private View view;
    private RecyclerView rvPickup;
    private List<PickupModel> list = new ArrayList<>();
    private RvPickupAdapter adapter;
    private Button btnFinishPickup;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement Communicator.
        comm = (Communicator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pickup, container, false);
            initViews();
            initClicks();

            // Rows are added only on first creation, since this block is skipped once view is set,
            // so the list never grows past ten.
            for (int i = 0; i < 10; i++) {
                list.add(new PickupModel());
            }
            adapter = new RvPickupAdapter(getContext(), list, this);
            rvPickup.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            rvPickup.setLayoutManager(llm);
        }
        return view;
    }

    private void initViews() {
        rvPickup = view.findViewById(R.id.rvPickup);
        btnFinishPickup = view.findViewById(R.id.btnFinishPickup);
    }

    private void initClicks() {
        btnFinishPickup.setOnClickListener(this);
    }

    @Override
    public void onPickClick(int index) {

    }

    @Override
    public void onUndoClick(int index) {

    }

    @Override
    public void onClick(View view) {
        // The id is read and discarded, so pressing the button changes nothing.
        view.getId();
    }
}
