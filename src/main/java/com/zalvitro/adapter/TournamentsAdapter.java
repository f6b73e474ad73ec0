/*
 * Binds a list of tournaments, one per row, showing name, prize and date range, a closed marker
 * once the end date has passed, and the tournament image as the row background. Each row's Holder
 * lives in the view tag and also keeps the Picasso Target of the row's current image load. getView
 * cancels that earlier load, restores the row's original background, and starts a new load resized
 * to the cell background drawable's size. When the adapter is set as the list's item click
 * listener, onItemClick opens the tournament's detail screen with the Tournament as an extra.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitro.DetailedActivity;
import com.zalvitro.R;
import com.zalvitro.entity.Tournament;
import com.zalvitro.fragment.TournamentFragment;
import com.zalvitro.util.DateHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Date;

public class TournamentsAdapter extends ArrayAdapter<Tournament> implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater inflater;

    public TournamentsAdapter(Context context) {
        super(context, R.layout.tournaments_page_item);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Tournament tournament = getItem(position);
        Holder holder ;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.tournaments_page_item, parent, false);
            holder = Holder.newInstance(convertView);
        } else {
            // No null check here: every row comes from this adapter's inflate call, and
            // newInstance always tags it with a Holder.
            holder = (Holder) convertView.getTag();
        }
        final Holder targetHolder = holder;
        // A new Target per bind, so a bitmap arriving for this row is applied through this row's
        // holder.
        Target t = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                setImageBackgroundToWrapper(targetHolder, bitmap);
                Log.d("Succsess", bitmap.getWidth() + " " + bitmap.getHeight());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) { }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }
        };

        // A reused row may still have a load pending for its previous tournament; cancelling it
        // stops that bitmap from landing on this row after the new one.
        if (holder.target != null) {
            Picasso.with(getContext()).cancelRequest(holder.target);
        }
        // Restores the background captured at inflation, so the old tournament's image does not
        // show while the new one loads or if it fails.
        holder.wrapper.setBackgroundDrawable(holder.defaultBackground);
        // Picasso keeps only a weak reference to the target, so the holder keeps it alive
        holder.target = t;
        holder.title.setText(tournament.getName());
        holder.description.setText(tournament.getPrizeDescription() + " | " + DateHelper.makeDateString(tournament.getStartDate(), tournament.getEndDate()));
        // INVISIBLE keeps the marker's space, so open and closed rows keep the same layout.
        holder.closed.setVisibility(DateHelper.isDateSmallerThanCurrent(tournament.getEndDate(),
                new Date(System.currentTimeMillis()), false) ? View.VISIBLE : View.INVISIBLE);
        Drawable dr = getContext().getResources().getDrawable(R.drawable.tournament_cell_bg);

        // Loading at the cell drawable's intrinsic size makes the decoded bitmap match the row
        // background it replaces.
        Picasso.with(getContext()).load(tournament.getImageUrl()).resize(dr.getIntrinsicWidth(), dr.getIntrinsicHeight()).into(t);
        return convertView;
    }

    private void setImageBackgroundToWrapper(Holder holder, Bitmap bitmap) {
        holder.wrapper.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
    }


    @Override
    public void onClick(View v) { }

    private static final class Holder {

        TextView title;
        TextView description;
        TextView closed;
        LinearLayout wrapper;
        Drawable defaultBackground;
        Target target;

        private static Holder newInstance(View attach) {
            Holder holder = new Holder();
            holder.title = (TextView) attach.findViewById(R.id.tournament_title);
            holder.description = (TextView) attach.findViewById(R.id.tournament_description);
            holder.closed = (TextView) attach.findViewById(R.id.tournament_closed);
            // The inflated root view must itself be a LinearLayout, or this cast throws.
            holder.wrapper = (LinearLayout) attach;
            // Read once at inflation, before any tournament image replaces the background, so
            // getView can always restore it.
            holder.defaultBackground = attach.getBackground();
            attach.setTag(holder);
            return holder;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = DetailedActivity.getLaunchIntent(getContext(), TournamentFragment.class, null, getItem(position).getName(), false);
        // The Tournament travels as an intent extra, which the putExtra overloads allow only for
        // Serializable or Parcelable types.
        i.putExtra("tournament", getItem(position));
        if (i != null){
            getContext().startActivity(i);
        }
    }
}
