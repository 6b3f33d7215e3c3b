/*
 * Shows the drop list screen. On first view creation it inflates the layout, wires the finish
 * button and fills a RecyclerView with ten blank PickupModel rows through RvDropAdapter. It passes
 * itself to the adapter as the row click handler.
 */
package com.obnomex.schooledriver.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Adapters.RvDropAdapter;
import com.obnomex.schooledriver.Adapters.RvPickupAdapter;
import com.obnomex.schooledriver.Interfaces.Communicator;
import com.obnomex.schooledriver.Models.PickupModel;
import com.obnomex.schooledriver.R;

import java.util.ArrayList;
import java.util.List;

public class DropFrag extends Fragment implements RvPickupAdapter.OnClickHelper, View.OnClickListener {

    private Communicator comm;

    private View view;
    private Button btnFinishDrop;
    private RecyclerView rvDrop;
    private RvDropAdapter adapter;
    private List<PickupModel> list = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement Communicator, or this cast throws ClassCastException
        // when the fragment attaches.
        comm = (Communicator) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field and reused, so when the fragment comes back from the back
        // stack the layout, list and adapter are not built again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_drop, container, false);
            initViews();
            initClicks();

            // Runs only with the first view, so the list holds exactly ten rows and doesn't grow
            // each time the view is shown again.
            for (int i = 0; i < 10; i++) {
                list.add(new PickupModel());
            }

            adapter = new RvDropAdapter(getContext(), list, this);
            rvDrop.setAdapter(adapter);

            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            rvDrop.setLayoutManager(manager);
        }
        return view;
    }

    /**
     * Must run after inflation, since it looks the widgets up in the inflated view, and before
     * initClicks, which needs the button.
     */
    private void initViews() {
        // RecyclerView
        rvDrop = view.findViewById(R.id.rvDrop);

        // Buttons
        btnFinishDrop = view.findViewById(R.id.btnFinishDrop);
    }

    private void initClicks() {
        btnFinishDrop.setOnClickListener(this);
    }

    @Override
    public void onPickClick(int pos) {

    }

    @Override
    public void onUndoClick(int pos) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinishDrop:

                break;
        }
    }
}
