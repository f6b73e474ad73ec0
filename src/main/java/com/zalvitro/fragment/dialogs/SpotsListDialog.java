/*
 * Lists the Spot objects passed in the arguments and forwards user actions to the host activity. A
 * row click goes to onSpotSelected, and an image chosen inside the adapter goes to
 * onImageSelected. onAttach requires the activity to implement both listener interfaces, and the
 * later casts rely on that check. The view is a custom layout with its own title showing the
 * count, drawn over a transparent window with the system title removed.
 */
package com.zalvitro.fragment.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.adapter.SpotsListAdapter;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;

import java.util.ArrayList;

public class SpotsListDialog extends DialogFragment implements OnImageSelectedListener, AdapterView.OnItemClickListener {

    private SpotsListAdapter adapter;

    public static SpotsListDialog newInstance(ArrayList<Spot> list) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("items", list);
        SpotsListDialog dlg = new SpotsListDialog();
        dlg.setArguments(args);
        return dlg;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The two checks throw different exception types: IllegalStateException for the spot
        // listener and IllegalArgumentException for the image listener.
        if (!(activity instanceof OnSpotSelectedListener)) {
            throw new IllegalStateException("Activity must implement " + OnSpotSelectedListener.class.getSimpleName());
        }
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_map_list, container, false);
        ArrayList<Spot> items = getArguments().getParcelableArrayList("items");

        adapter = new SpotsListAdapter(getActivity());
        adapter.setOnImageSelectedListener(this);
        // The favourite button is hidden in rows shown in this dialog.
        adapter.setFavoriteButtonVisible(false);

        for (Spot spot : items) {
            adapter.add(spot);
        }

        ListView listView = (ListView) view.findViewById(R.id.dlg_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.dlg_title);
        // The count is a format argument, so for three spots the title resource is formatted with
        // 3.
        title.setText(getResources().getString(R.string.spots_dialog_title, adapter.getCount()));

        // Calling requestFeature here works because onCreateView runs before DialogFragment sets
        // the dialog's content view.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // Passes the adapter to EntityCacheSession.invalidateSpots on every resume, including the
        // first showing.
        EntityCacheSession.invalidateSpots(adapter);
    }

    /**
     * Forwarded to the activity, which onAttach has checked implements this interface.
     */
    @Override public void onImageSelected(String url) {
        ((OnImageSelectedListener)getActivity()).onImageSelected(url);
    }

    /**
     * The Spot is read from the list's adapter at the clicked position.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((OnSpotSelectedListener) getActivity()).onSpotSelected((Spot) parent.getItemAtPosition(position));
    }
}
