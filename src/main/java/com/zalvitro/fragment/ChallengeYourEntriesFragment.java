/*
 * Lists the current user's entries in one challenge, lets the user open an entry and, while the
 * challenge is in play, submit a new one. onAttach takes the challenge from the arguments, and
 * onCreateView and onResume both need it, so they must run after onAttach. Each onResume switches
 * to the progress state and requests the entries; onResponse fills the list and a prize header,
 * and onPause cancels pending requests. Submitting goes through a picker screen started for result
 * with request code 8001, and a successful result opens a success screen that carries the entry's
 * score and prize.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.CatchesListAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Challenge;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.YourCatches;
import com.zalvitro.fragment.listener.OnCatchSelectedListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.volley.VolleyHelper;

public class ChallengeYourEntriesFragment extends BaseFragment implements Response.Listener<YourCatches>, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Argument key for the parcelled Challenge, written in newInstance and read in onAttach.
	 */
	private static final String CHALLENGE = "challenge";

	private ListView list;
	private View progress;
    private View emptyView;
    private View enterBtn;
    private CatchesListAdapter adapter;
	private Challenge challenge;
    /**
     * List header with the prize cup and caption. It stays hidden unless the challenge has a user
     * prize.
     */
    private View header;

    public static ChallengeYourEntriesFragment newInstance(Challenge challenge) {
        Bundle args = new Bundle();
		args.putParcelable(CHALLENGE, challenge);
        ChallengeYourEntriesFragment fragment = new ChallengeYourEntriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle args = getArguments();
		if(args != null){
			challenge = args.getParcelable(CHALLENGE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_your_entries, container, false);
        emptyView = v.findViewById(R.id.empty_container);
        enterBtn = v.findViewById(R.id.challenge_enter_btn);
		progress = v.findViewById(android.R.id.progress);
		list = (ListView) v.findViewById(android.R.id.list);

        adapter = new CatchesListAdapter(getActivity());
        // The enter button only appears, and only gets the click listener, while the challenge is
        // in play.
        if(!challenge.isInPlay()){
            enterBtn.setVisibility(View.GONE);
        }else{
            enterBtn.setOnClickListener(this);
        }

        header = LayoutInflater.from(getActivity()).inflate(R.layout.my_catches_list_header, list, false);
        // Made non-clickable so the header row does not act as a selectable item. onItemClick also
        // skips header positions through its offset check.
        header.setClickable(false);
        list.addHeaderView(header);
        list.setAdapter(adapter);
		return v;
	}

	/**
	 * Reloads the entries on every resume, so the list is fresh after the entry flow returns. The
	 * views are reset to the loading state first, and onPause cancels the request.
	 */
	@Override
	public void onResume() {
		super.onResume();
        emptyView.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
		String url = ApiHelper.getChallengeYourEntriesUrl(challenge.getId());
        BaseJsonRequest<YourCatches> request =
		        new BaseJsonRequest<YourCatches>(getActivity(), YourCatches.class, url, this, this);
		VolleyHelper.getQueue(getActivity()).add(request);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        int pad = getResources().getDimensionPixelSize(R.dimen.padding_small);
        InsetDrawable dr = new InsetDrawable(getResources().getDrawable(R.drawable.divider), pad, 0, pad, 0);
        list.setDivider(dr);
        list.setFooterDividersEnabled(false);
        list.setHeaderDividersEnabled(false);
        list.setOnItemClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels queued requests tagged with BaseRequest.class, so a paused fragment does not get
		// entry responses for its views.
		VolleyHelper.getQueue(getActivity()).cancelAll(BaseRequest.class);
	}

	@Override
	public void onResponse(YourCatches result) {
		progress.setVisibility(View.GONE);
        // A null catch list and an empty one both show the empty view. The header is not touched
        // here because the whole list is hidden.
        if(result.getCatches() == null || result.getCatches().isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }else {
            adapter.clear();
            adapter.addAll(result.getCatches());
            adapter.setRounded(true);
            adapter.notifyDataSetChanged();
            // The header is shown only for a non-empty prize string. "gold", "silver" and "bronze"
            // each set their own cup image, caption and colour. Any other non-empty value shows
            // the header with its layout defaults.
            if(challenge.getUserPrize() != null && !challenge.getUserPrize().isEmpty()) {
                ImageView cup = (ImageView) header.findViewById(R.id.cup);
                TextView title = (TextView) header.findViewById(R.id.title);
                switch (challenge.getUserPrize()) {
                    case "gold": {
                        cup.setImageResource(R.drawable.cup_gold);
                        title.setText(R.string.challenge_gold_caption);
                        title.setTextColor(getResources().getColor(R.color.gold));
                        break;
                    }
                    case "silver": {
                        cup.setImageResource(R.drawable.cup_silver);
                        title.setText(R.string.challenge_silver_caption);
                        title.setTextColor(getResources().getColor(R.color.silver));
                        break;
                    }
                    case "bronze": {
                        cup.setImageResource(R.drawable.cup_bronze);
                        title.setText(R.string.challenge_bronze_caption);
                        title.setTextColor(getResources().getColor(R.color.bronze));
                        break;
                    }
                }
                header.setVisibility(View.VISIBLE);
            }else{
                header.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // 8001 is the request code that onClick uses to start the catch input screen, so
                // this branch handles a submitted entry.
                case 8001:{
                    // The picker returns the saved catch under "result_fish_catch". Its challenge
                    // achievements supply the score and prize extras for the success screen.
                    FishCatch fishCatch = data.getParcelableExtra("result_fish_catch");
                    Intent startIntent = PickerActivity.getLaunchIntent(getActivity(),
                            ChallengeEntrySuccesFragment.class, null,
                            getString(R.string.tournament_new_entry));
                    startIntent.putExtra("score", fishCatch.getChallengeAchievements().getScore());
                    startIntent.putExtra("prize", fishCatch.getChallengeAchievements().getPrize());
                    startActivity(startIntent);
                    break;
                }
            }
        }
        else{
            // Cancelled or failed results are passed on to the superclass unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        progress.setVisibility(View.GONE);
        // The progress view is hidden here; the rest of the error handling is left to
        // BaseFragment.
        super.onErrorResponse(error);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.challenge_enter_btn){
            Intent startIntent = PickerActivity.getLaunchIntent(getActivity(),
                    CatchInputFragment.class, null,
                    getString(R.string.tournament_new_entry));
            // The challenge travels with the intent so the input screen knows which challenge the
            // entry belongs to.
            startIntent.putExtra("challenge", challenge);
            startActivityForResult(startIntent, 8001);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows, so the header count is subtracted. With one
        // header, position 0 is the header and gives -1, which is ignored, while position 3 maps
        // to adapter item 2.
        int realPosition = position - list.getHeaderViewsCount();
        if(realPosition < 0 || realPosition >= adapter.getCount()){
            return;
        }
        FishCatch catchEntry = adapter.getItem(realPosition);
        ((OnCatchSelectedListener)getActivity()).onCatchSelected(catchEntry);
    }

}
