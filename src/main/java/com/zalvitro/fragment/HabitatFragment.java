/*
 * Shows a fish habitat passed as an argument: where it lives, the fishing method, how to spot it,
 * a taste score and a map image loaded over the network. Tapping the image hands its URL to the
 * host activity, which onAttach requires to implement OnImageSelectedListener.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Habitat;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.volley.VolleyHelper;

import java.text.DecimalFormat;

public class HabitatFragment extends Fragment {

    public static final String ARG_HABITAT = "habitat";

    /**
     * The Parcelable habitat is kept in the arguments so onCreate can read it back after the
     * fragment is recreated.
     */
    public static HabitatFragment newInstance(Habitat habitat) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_HABITAT, habitat);

        HabitatFragment fragment = new HabitatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Habitat habitat;
    private TextView baseInfo, fishingMethod, howToSpot, taste;
    private NetworkImageView image;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnImageSelectedListener)) {
            throw new IllegalArgumentException("Activity must implement "
                    + OnImageSelectedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads this object's fields without a null check, so the argument must be
        // present.
        habitat = getArguments().getParcelable(ARG_HABITAT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_habitat, container, false);

        baseInfo = (TextView) view.findViewById(R.id.habitat_base_info);
        fishingMethod = (TextView) view.findViewById(R.id.habitat_fishing_method);
        howToSpot = (TextView) view.findViewById(R.id.habitat_how_to_spot);
        taste = (TextView) view.findViewById(R.id.habitat_taste);
        image = (NetworkImageView) view.findViewById(R.id.habitat_image);

        baseInfo.setText(habitat.getWhere());
        fishingMethod.setText(habitat.getMethod());
        howToSpot.setText(habitat.getHowToSpot());
        // The "#.#" pattern keeps at most one decimal and drops a trailing zero, so 3.46 shows as
        // 3.5 and 3.0 as 3 before it goes into the string pattern.
        taste.setText(getString(R.string.habitat_taste_pattern, new DecimalFormat("#.#").format(habitat.getTaste())));

        image.setOnClickListener(new View.OnClickListener() {
            // Hands the activity the same map URL that is loaded below.
            @Override public void onClick(View v) {
                ((OnImageSelectedListener) getActivity()).onImageSelected(habitat.getMapImage());
            }
        });
        // Loads the map URL through the shared ImageLoader from VolleyHelper.
        image.setImageUrl(habitat.getMapImage(), VolleyHelper.getImageLoader(getActivity()));

        return view;
    }
}
