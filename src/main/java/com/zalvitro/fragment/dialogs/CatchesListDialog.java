/*
 * Shows a list of fish catches in a borderless dialog and relays the user's choices to the hosting
 * activity. The catches travel as a parcelable list in the fragment arguments: onCreate builds the
 * adapter, and onCreateView fills it from those arguments and titles the dialog with the item
 * count. A tapped row is passed to the activity as a catch selection. An image chosen inside a row
 * comes back through onImageSelected and is forwarded the same way. onAttach insists that the
 * activity implements both listener interfaces, and the casts in the two callbacks rely on that.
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
import com.zalvitro.adapter.CatchesListAdapter;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;

import java.util.ArrayList;

public class CatchesListDialog extends DialogFragment implements OnImageSelectedListener,
        AdapterView.OnItemClickListener {

    private CatchesListAdapter adapter;

    /**
     * The list is kept in the arguments bundle under "items" so that it is restored with the
     * fragment; onCreateView reads it back with the same key.
     */
    public static CatchesListDialog newInstance(ArrayList<FishCatch> list) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("items", list);
        CatchesListDialog dlg = new CatchesListDialog();
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment instance and reports image taps to this dialog,
        // which forwards them to the activity.
        adapter = new CatchesListAdapter(getActivity());
        adapter.setOnImageSelectedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        EntityCacheSession.invalidateFishCatches(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof OnCatchSelectedListener)) {
            throw new IllegalStateException("Activity must implement " + OnCatchSelectedListener.class.getSimpleName());
        }

        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnImageSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_map_list, container, false);

        ArrayList<FishCatch> items = getArguments().getParcelableArrayList("items");

        for (FishCatch fishCatch : items) {
            adapter.add(fishCatch);
        }

        ListView listView = (ListView) view.findViewById(R.id.dlg_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.dlg_title);
        title.setText(getResources().getString(R.string.catches_dialog_title, adapter.getCount()));

        // requestFeature has to run before the dialog's content view is set, which is why it is
        // called here in onCreateView and not later.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onImageSelected(String photoUrl) {
        ((OnImageSelectedListener) getActivity()).onImageSelected(photoUrl);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((OnCatchSelectedListener)getActivity())
                .onCatchSelected((FishCatch) parent.getItemAtPosition(position));
    }
}
