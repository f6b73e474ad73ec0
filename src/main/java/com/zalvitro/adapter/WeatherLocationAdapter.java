/*
 * Lists weather locations as single-line titles and gives callers the same title text through
 * getTitle(position). A title is the spot's name when it has one, else a near-me label for the
 * current-location entry, else a comma-joined address. The near-me icon is loaded once in the
 * constructor and drawn only on that entry's row.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvitro.R;
import com.zalvitro.entity.MapLocation;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.WeatherLocation;

public class WeatherLocationAdapter extends ArrayAdapter<WeatherLocation> {

    private LayoutInflater inflater;
    private Drawable nearMe;

    public WeatherLocationAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        nearMe = getContext().getResources().getDrawable(R.drawable.ic_near_me);
        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have empty bounds and not show.
        nearMe.setBounds(0, 0, nearMe.getIntrinsicWidth(), nearMe.getIntrinsicHeight());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = inflater.inflate(R.layout.weather_location_list_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.weather_location_title);
        // Clears any icon a reused row had, so only the near-me entry shows it after getTitle
        // runs.
        title.setCompoundDrawables(null, null, null, null);
        title.setText(getTitle(position, title));

        return convertView;
    }

    /**
     * Returns the same text a row shows; passing null means no view's icon is touched.
     */
    public String getTitle(int position){
        return getTitle(position, null);
    }

    private String getTitle(int position, TextView titleNewLocation) {
        WeatherLocation weatherLocation = getItem(position);
        String title = "";
        MapLocation mapLocation = weatherLocation.getMapLocation();
        Spot spot = weatherLocation.getSpot();
        // A spot with a non-empty name wins; an empty name falls through to the map location,
        // which must then be non-null.
        if (spot != null && !TextUtils.isEmpty(spot.getName())){
            title = spot.getName();
        } else {
            // id -1 marks the current-location entry
            if (mapLocation.getId() == -1){
                title = getContext().getString(R.string.weather_near_me);
                if (titleNewLocation != null) {
                    titleNewLocation.setCompoundDrawables(nearMe, null, null, null);
                }
            } else {
                // For example, place "Lakeside", admin "North", country "US" and postal "12345"
                // give "Lakeside, North, US, 12345".
                title = mapLocation.getPlaceName() + ", " + mapLocation.getAdminName() + ", "
                        + mapLocation.getCountryCode() + ", " + mapLocation.getPostalCode();
            }
        }
        return title;
    }
}
