/*
 * Shows one challenge's details for a given round: the header texts, bulleted photo rules, medal
 * lengths, one row per allowable fish and one row per recommended gear item. The challenge and
 * round arrive as parcelables in the arguments that newInstance sets, and onAttach reads them
 * back. onCreateView then finds every widget, and onViewCreated fills them, so it relies on both
 * earlier steps having run. Fish rows report taps to the host activity, gear rows open the item's
 * web link, and the therms button opens TermsAndConditionsFragment in DetailedActivity.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.AllowableFishAdapter;
import com.zalvitro.adapter.GearAdapter;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Gear;
import com.zalvitro.entity.Round;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class ChallengeDetailsFragment extends BaseFragment implements View.OnClickListener {

    private static final String CHALLENGE_KEY = "challenge";
    private static final String ROUND_KEY = "round";

    /**
     * Stores both objects under CHALLENGE_KEY and ROUND_KEY so onAttach can read them back,
     * including after the fragment is recreated from its saved arguments.
     */
    public static ChallengeDetailsFragment newInstance(Challenge challenge, Round round) {
        final Bundle args = new Bundle();

        args.putParcelable(CHALLENGE_KEY, challenge);
        args.putParcelable(ROUND_KEY, round);

        final ChallengeDetailsFragment fragment = new ChallengeDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private TextView title;
    private TextView challengeNum;
    private TextView roundNum;
    private TextView dates;
    private TextView timeLeft;
    private TextView photoRules;
    private TextView challengeAchievements;
    private TextView goldLength;
    private TextView silverLength;
    private TextView bronzeLength;
    private ViewGroup fishes;
    private ViewGroup gear;
    private View thermsBtn;

    private Challenge challenge;
    private Round round;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both fields are only set here, from the arguments supplied by newInstance, and
        // onViewCreated reads them without checks, so the fragment needs those arguments.
        final Bundle args = getArguments();
        if (args != null) {
            challenge = args.getParcelable(CHALLENGE_KEY);
            round = args.getParcelable(ROUND_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_challenge_details, container, false);

        title = (TextView) v.findViewById(R.id.title);
        challengeNum = (TextView) v.findViewById(R.id.challenge_number);
        roundNum = (TextView) v.findViewById(R.id.round_number);
        dates = (TextView) v.findViewById(R.id.dates);
        timeLeft = (TextView) v.findViewById(R.id.time_left);
        photoRules = (TextView) v.findViewById(R.id.photo_rules);
        challengeAchievements = (TextView) v.findViewById(R.id.challenge_achievements);
        goldLength = (TextView) v.findViewById(R.id.gold_length);
        silverLength = (TextView) v.findViewById(R.id.silver_length);
        bronzeLength = (TextView) v.findViewById(R.id.bronze_length);
        fishes = (ViewGroup) v.findViewById(R.id.fishes_list);
        gear = (ViewGroup) v.findViewById(R.id.recommended_gear_list);
        thermsBtn = v.findViewById(R.id.therms_btn);
        // The fragment itself handles this click, and onClick tells buttons apart by view id.
        thermsBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each widget found in onCreateView is filled here from the challenge and round read in
        // onAttach.
        title.setText(challenge.getName());
        challengeNum.setText(getString(R.string.challenge_number_pattern, challenge.getNumber()));
        roundNum.setText(getString(R.string.round_number_pattern, round.getNumber()));
        dates.setText(DateHelper.makeDateString(challenge.getStartDate(), challenge.getEndDate()));
        timeLeft.setText(DateHelper.daysTill(challenge.getEndDate()));

        // Each rule becomes its own bulleted line because the newline is appended to the text but
        // the span covers only the rule's characters. For example, "No nets" becomes 8 characters
        // with the bullet span on 0 to 7. The bullet has a 15-pixel gap and the table header
        // color.
        final List<SpannableString> photoRulesSpannable = new ArrayList<>();
        for (String s : challenge.getPhotoRules()) {
            final SpannableString spannable = new SpannableString(s + '\n');
            spannable.setSpan(new BulletSpan(15, getResources().getColor(R.color.summary_table_header_color)),
                    0, s.length(), 0);
            photoRulesSpannable.add(spannable);
        }
        // TextUtils.concat joins the pieces and keeps their bullet spans, which plain string
        // joining would drop.
        photoRules.setText(TextUtils.concat(
                photoRulesSpannable.toArray(new CharSequence[photoRulesSpannable.size()])));

        challengeAchievements.setText(challenge.getAchievementsDescription());
        goldLength.setText(challenge.getGold());
        silverLength.setText(challenge.getSilver());
        bronzeLength.setText(challenge.getBronze());

        // With no allowable fish, the fish container keeps only what the layout defines.
        if (challenge.getAllowableFish() != null) {
            final AllowableFishAdapter fishAdapter = new AllowableFishAdapter(getActivity(),
                    challenge, challenge.getAllowableFish());
            // The host activity must implement OnImageSelectedListener and OnFishSelectedListener;
            // otherwise this cast, or the one in the click handler, throws ClassCastException.
            fishAdapter.setOnImageSelectedListener((OnImageSelectedListener) getActivity());
            for (int i = 0; i < fishAdapter.getCount(); i++) {
                // Passing null as the convert view makes the adapter build a fresh view for each
                // row, which is needed because every row stays in the container at once instead of
                // being recycled.
                final View v = fishAdapter.getView(i, null, fishes);
                // The tag carries the Fish so the shared click code can tell which row was tapped.
                v.setTag(fishAdapter.getItem(i));
                v.setClickable(true);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OnFishSelectedListener) getActivity()).onFishSelected((Fish) v.getTag());
                    }
                });
                // Adding at index i keeps the rows in adapter order.
                fishes.addView(v, i);
            }
        }

        // A row height of 75dp and a bottom gap of 12dp are converted to pixels for this screen.
        // At density 2.0 this gives 150 and 24 pixels, and the int cast truncates any fraction.
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75,
                getResources().getDisplayMetrics());
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        if (challenge.getRecommendedGer() != null) {
            final GearAdapter gearAdapter = new GearAdapter(getActivity(),
                    challenge.getRecommendedGer());
            for (int i = 0; i < gearAdapter.getCount(); i++) {
                final View v = gearAdapter.getView(i, null, gear);
                // The tag holds the Gear item whose web link the click listener opens.
                v.setTag(gearAdapter.getItem(i));
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                params.setMargins(0, 0, 0, margin);
                v.setLayoutParams(params);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW lets the system choose an app for the link. startActivity
                        // throws ActivityNotFoundException if no app can handle it.
                        final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(((Gear) v.getTag()).getWebLink()));

                        startActivity(browserIntent);
                    }
                });
                gear.addView(v, i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the therms button is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.therms_btn:
                // Opens TermsAndConditionsFragment in DetailedActivity, passing null and the terms
                // caption string.
                DetailedActivity.launchActivity(getActivity(), TermsAndConditionsFragment.class,
                        null, getString(R.string.terms_btn_caption));
                break;
            default:
                break;
        }
    }
}
