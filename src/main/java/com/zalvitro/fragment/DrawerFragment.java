/*
 * Builds a navigation drawer made of a profile header (name and picture) and a list of eleven menu
 * rows, each with a label and an icon. Clicks on the header or on a row go to the host activity,
 * which onAttach requires to implement DrawerMenuListener. The labels and icons are put into an
 * adapter once in onCreate, and onCreateView attaches that adapter to the list. setUser can only
 * run after onCreateView has stored the header views.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.User;
import com.zalvitro.volley.VolleyHelper;

public class DrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Each constant is the list position of its row, in the order of the label and icon arrays
	 * built in onCreate, so a listener can compare the position it receives with these values.
	 */
	public static final int MENU_HOME = 0;
	public static final int MENU_CATCHES = 1;
	public static final int MENU_FISH = 2;
	public static final int MENU_PEOPLE = 3;
	public static final int MENU_FISHING_SPOTS = 4;
	public static final int MENU_CHALLENGE = 5;
	public static final int MENU_WEATHER = 6;
	public static final int MENU_SETTINGS = 7;
	public static final int MENU_INVITE = 8;
	public static final int MENU_TALK_TO_US = 9;
	public static final int MENU_TOURNAMENTS = 10;

	private MenuAdapter adapter;

	private TextView textTitle;
	private ListView listView;
	private NetworkImageView imageProfile;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The click handlers below cast getActivity() to DrawerMenuListener, so this check makes a
		// host without the interface fail here instead of at the first click.
		if (!(activity instanceof DrawerMenuListener)) {
			throw new IllegalArgumentException("Activity must implement " + DrawerMenuListener.class.getSimpleName());
		}
	}

	/**
	 * Builds two parallel arrays indexed by the MENU_ positions. MenuAdapter.getView reads
	 * icons[position] for each label, so both arrays must keep the same length and order, or a row
	 * gets a wrong icon or throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Menu Items
		final String[] menuItems = new String[] { getString(R.string.drawer_menu_home), getString(R.string.drawer_menu_catches), getString(R.string.drawer_menu_fish), getString(R.string.drawer_menu_people),
				getString(R.string.drawer_menu_fishing_spots), getString(R.string.drawer_menu_challenge), getString(R.string.drawer_menu_weather), getString(R.string.drawer_menu_settings),
				getString(R.string.drawer_menu_invite), getString(R.string.drawer_menu_talk_to_us), getString(R.string.drawer_menu_tournaments) };

		// Menu Icons
		final int[] drawableMenuItems = new int[] { R.drawable.ic_drawer_home, R.drawable.ic_drawer_catches, R.drawable.ic_drawer_fish, R.drawable.ic_drawer_people,
				R.drawable.ic_drawer_fishing_spot, R.drawable.ic_drawer_challenge, R.drawable.ic_drawer_weather, R.drawable.ic_drawer_settings, R.drawable.ic_drawer_invite, R.drawable.ic_drawer_talk_to_us, R.drawable.ic_drawer_challenge };

		// Menu Adapter
		adapter = new MenuAdapter(getActivity(), menuItems, drawableMenuItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drawer, null);

		// The listener gets the fragment's root view from getView(), not the header view v that
		// was clicked.
		view.findViewById(R.id.drawer_profile_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DrawerMenuListener) getActivity()).onDrawerTitleSelected(getView());
			}
		});

		// The header views are kept in fields so that setUser can fill them in later.
		textTitle = (TextView) view.findViewById(R.id.drawer_profile_name);
		imageProfile = (NetworkImageView) view.findViewById(R.id.drawer_profile_pic);
		listView = (ListView) view.findViewById(R.id.drawer_menu_list);
		// Row taps are handled by this fragment's onItemClick, which passes them on to the
		// activity.
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		return view;
	}

	/**
	 * Needs onCreateView to have run first, or textTitle and imageProfile are still null and this
	 * throws; a null user also throws. The picture is loaded through the shared Volley image
	 * loader, and ic_profile_no_picture is set as the view's default image.
	 */
	public void setUser(User user) {
		textTitle.setText(user.getName());
		imageProfile.setImageUrl(user.getThumbnail(), VolleyHelper.getImageLoader(getActivity()));
		imageProfile.setDefaultImageResId(R.drawable.ic_profile_no_picture);
	}

	/**
	 * The row position is passed through unchanged, so tapping the sixth row gives 5, which equals
	 * MENU_CHALLENGE.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((DrawerMenuListener) getActivity()).onDrawerMenuSelected(getView(), position);
	}

	/**
	 * Implemented by the host activity to receive drawer clicks: a menu row with its position, or
	 * the profile header.
	 */
	public interface DrawerMenuListener {
		void onDrawerMenuSelected(View view, int position);

		void onDrawerTitleSelected(View view);
	}

	/**
	 * ArrayAdapter over the menu labels that also draws a per-row icon from a parallel array of
	 * drawable ids.
	 */
	private static final class MenuAdapter extends ArrayAdapter<String> {

		/**
		 * Drawable ids read by the same position as the labels, so there must be at least as many
		 * as there are labels.
		 */
		private int[] icons;

		public MenuAdapter(Context context, String[] items, int[] icons) {
			super(context, R.layout.drawer_menu_list_item, items);

			this.icons = icons;
		}

		/**
		 * Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a new row
		 * is inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.drawer_menu_list_item, null);

				holder = new ViewHolder();
				holder.text = (TextView) row.findViewById(R.id.text);
				holder.icon = (ImageView) row.findViewById(R.id.icon);
				holder.sponsor = (ImageView) row.findViewById(R.id.sponsor_image);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			final Drawable icon = getContext().getResources().getDrawable(icons[position]);
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			holder.icon.setImageDrawable(icon);
			holder.text.setText(getItem(position));

			// Special menu item
			if (position == MENU_CHALLENGE) {
				// Only the challenge row shows the sponsor image.
				holder.sponsor.setVisibility(View.VISIBLE);
				holder.sponsor.setImageResource(R.drawable.hagane_black_logo);
			} else {
				// Recycled rows can come from the challenge row with the sponsor image still
				// visible, so every other row must hide it explicitly.
				holder.sponsor.setVisibility(View.GONE);
			}

			return row;
		}

		/**
		 * Holds one row's child views so they are looked up only once per inflated row.
		 */
		private class ViewHolder {
			TextView text;
			ImageView icon;
			ImageView sponsor;
		}
	}
}
