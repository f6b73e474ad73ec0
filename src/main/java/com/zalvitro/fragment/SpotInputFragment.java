/*
 * A screen for creating a new fishing spot or editing an existing one; it is in edit mode when the
 * arguments carry ARG_SPOT. In add mode it shows a static map preview, takes the first position
 * from the host's last known location or from a map picker, collects fish through a picker
 * activity and sends everything in one SpotRequest. In edit mode the map is hidden and the spot's
 * fish are paged in from the server. Fish with no catches can be removed one at a time, the image
 * can be replaced or removed, and the whole spot can be deleted after a confirmation. All network
 * calls go through the shared Volley queue, and results go to the host activity, which must
 * implement both LocationBasedActivity and OnSpotModifiedListener. The working state (spot,
 * selectedFish, locationSelected, nextPage) is saved across recreation and redrawn into
 * fishContainer as rows inserted ahead of its last two children.
 */
package com.zalvitro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.androidmapsextensions.CircleOptions;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.GoogleMap.OnMapClickListener;
import com.androidmapsextensions.GoogleMap.OnMarkerClickListener;
import com.androidmapsextensions.Marker;
import com.zalvitro.LocationBasedActivity;
import com.zalvitro.PickerActivity;
import com.zalvitro.R;
import com.zalvitro.adapter.SimpleFishAdapter;
import com.zalvitro.api.ApiHelper;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishPage;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.cache.EntityCacheSession;
import com.zalvitro.fragment.dialogs.ErrorDialog;
import com.zalvitro.fragment.dialogs.ImagePickerDialog;
import com.zalvitro.fragment.listener.OnSpotModifiedListener;
import com.zalvitro.fragment.map.ListenerMapFragment;
import com.zalvitro.fragment.map.ListenerMapFragment.OnMapReadyListener;
import com.zalvitro.request.BaseJsonRequest;
import com.zalvitro.request.BaseRequest;
import com.zalvitro.request.RemoveSpotFishRequest;
import com.zalvitro.request.RemoveSpotRequest;
import com.zalvitro.request.SpotChangeImageRequest;
import com.zalvitro.request.SpotRequest;
import com.zalvitro.util.BitmapHelper;
import com.zalvitro.util.LocationHelper;
import com.zalvitro.volley.VolleyHelper;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The fragment itself is the Listener<FishPage> and ErrorListener pair for fish page loads. Every
 * other request uses one of the dedicated listener fields below.
 */
public class SpotInputFragment extends Fragment implements OnClickListener, OnMapReadyListener, LocationListener, OnMapClickListener, OnMarkerClickListener, ErrorListener, Listener<FishPage> {

    /**
     * Request codes for this fragment's own activities: the fish picker is 6001 and the location
     * picker is 6002.
     */
    private static final int BASE_REQUEST_CODE = 6000;

    private static final int REQUEST_PICK_FISH = BASE_REQUEST_CODE + 1;
    private static final int REQUEST_PICK_LOCATION = BASE_REQUEST_CODE + 2;

    /**
     * Size bounds passed to BitmapHelper.getScaledImage when preparing a chosen picture.
     */
    private static final int IMAGE_WIDTH = 640;
    private static final int IMAGE_HEIGHT = 640;

    /**
     * Bundle keys written in onSaveInstanceState; onCreate reads the same four keys back after
     * recreation.
     */
    private static final String SAVED_SPOT = "spot";
    private static final String SAVED_SELECTED_FISH = "selected_fish";
    private static final String SAVED_LOCATION_SELECTED = "locationSelected";
    private static final String SAVED_NEXT_PAGE = "next_page";

    /**
     * Argument keys a caller sets to open an existing spot. The presence of ARG_SPOT alone turns
     * editMode on.
     */
    public static String ARG_SPOT = "arg_spot";
    public static String ARG_SELECTED_FISH = "arg_selected_fish";
    public static String ARG_NEXT_PAGE = "arg_next_page";

    /**
     * Tags for fish-removal and picture-change requests, so onPause can cancel both groups by tag.
     */
    private static final String TAG_FISH_REQUEST = "fish";
    private static final String TAG_PICTURE_REQUEST = "picture";
    private View addFishButton;
    private ViewGroup fishContainer;

    private TextView spotName;
    private TextView spotComment;
    private TextView mapLocation;
    private ImageView image;
    private ProgressDialog loadingDialog;
    private ListenerMapFragment mapFragment;

    /**
     * Builds the row views for fishContainer. It isn't attached to a list view; the update methods
     * call getView themselves and insert the rows by hand.
     */
    private ArrayAdapter<Fish> fishAdapter;
    /**
     * The spot's fish: in add mode those picked locally, in edit mode the pages loaded so far.
     * Rows in fishContainer follow this list's order, and removeSpotFishListener depends on that
     * when it removes by index.
     */
    private ArrayList<Fish> selectedFish;
    /**
     * Working copy that the form edits. In edit mode it is a field-by-field copy, so editSpot
     * keeps the original values for modified() and for restoring the image.
     */
    private Spot spot;
    /**
     * Held so onPause can dismiss the delete confirmation if it is still showing.
     */
    private Dialog confirmDialog;

    private View removeButton;
    private boolean editMode;
    /**
     * Original spot from the arguments; it is only read, never changed.
     */
    private Spot editSpot;
    private TextView fishEmptyText;
    private ProgressBar fishProgress;
    private ViewGroup fishEmptyContainer;
    /**
     * Next page of spot fish to request, or -1 when there are no more pages. A value of 1 tells
     * onResponse to clear the list and rows before adding.
     */
    private int nextPage = -1;
    /**
     * True once spot holds a real position, either from the device or from the picker. It decides
     * whether coordinates are shown and whether the map circle is drawn.
     */
    private boolean locationSelected;
    /**
     * Shared by the add and the edit save: closes the progress dialog and shows the server's
     * message.
     */
    private final ErrorListener addSpotErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            ErrorDialog.newInstance(error.getMessage()).show(getFragmentManager(), "ErrorDialog");
        }
    };
    /**
     * Used after add and edit saves. handleSpotEdit also calls it directly with null when nothing
     * changed, so the loading dialog may not exist and the spot passed on may be null. The cache
     * is updated before the activity is told.
     */
    private final Listener<Spot> addSpotListener = new Listener<Spot>() {
        @Override
        public void onResponse(Spot spot) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            EntityCacheSession.forceUpdate(spot);
            ((OnSpotModifiedListener) getActivity()).onSpotAdded(spot);
        }
    };
    /**
     * Delete failure: closes the progress dialog and shows the error; the screen stays open.
     */
    private final ErrorListener removeSpotErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            ErrorDialog.newInstance(error.getMessage()).show(getFragmentManager(), "ErrorDialog");
        }
    };
    /**
     * The delete response has no body (Void), so the activity is handed the working copy spot.
     */
    private final Listener<Void> removeSpotListener = new Listener<Void>() {
        @Override
        public void onResponse(Void response) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ((OnSpotModifiedListener) getActivity()).onSpotDeleted(spot);
        }
    };
    /**
     * Fish-removal failure: the row and the list are left untouched and only the error is shown.
     */
    private final ErrorListener removeSpotFishErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            ErrorDialog.newInstance(error.getMessage()).show(getFragmentManager(), "ErrorDialog");
        }
    };
    /**
     * Finds the removed fish by id and removes its row and its list entry at the same index. This
     * works because rows are inserted in selectedFish order at the front of fishContainer. The
     * activity gets the shortened list before any reload starts.
     */
    private final Listener<Fish> removeSpotFishListener = new Listener<Fish>() {
        @Override
        public void onResponse(Fish response) {
            for (int i = 0; i < selectedFish.size(); i++) {
                if (response.getId() == selectedFish.get(i).getId()) {
                    fishContainer.removeViews(i, 1);
                    selectedFish.remove(i);
                    break;
                }
            }
            ((OnSpotModifiedListener) getActivity()).onSpotFishListChanged(selectedFish, nextPage);

            // all pages already loaded: only refresh, otherwise reload from the first page
            if (nextPage == -1) {
                // Redraws so that whichever row is now first or last gets the matching background
                // shape.
                updateSpotUi();
                loadingDialog.dismiss();
            } else {
                // Setting 1 makes onResponse clear selectedFish and the rows; onResponse also
                // dismisses the dialog that is still open here.
                nextPage = 1;
                loadMoreFishItems(nextPage);
            }
        }
    };
    /**
     * On failure, spot's image is set back to editSpot's original URL. No reload is requested, so
     * the view keeps whatever picture it currently shows.
     */
    private final ErrorListener editImageErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingDialog.dismiss();
            ErrorDialog.newInstance(error.getMessage()).show(getFragmentManager(), "ErrorDialog");
            spot.setImage(editSpot.getImage());
            initEditMode(getView(), false);
        }
    };
    /**
     * Adopts the image URL the server returns, refreshes the cached spot and reloads the picture
     * from that URL.
     */
    private final Listener<Spot> editImageListener = new Listener<Spot>() {
        @Override
        public void onResponse(Spot response) {
            loadingDialog.dismiss();
            spot.setImage(response.getImage());
            EntityCacheSession.forceUpdate(response);
            initEditMode(getView(), true);
        }
    };

    /**
     * Fails at attach time when the host lacks either interface, because later code casts
     * getActivity() to both without checking.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof LocationBasedActivity)) {
            throw new IllegalArgumentException("Activity must implement " + LocationBasedActivity.class.getSimpleName());
        }
        if (!(activity instanceof OnSpotModifiedListener)) {
            throw new IllegalArgumentException("Activity must implement " + OnSpotModifiedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // After recreation the saved working state wins; only editMode and editSpot are rebuilt
        // from the arguments, which survive recreation.
        if (savedInstanceState != null) {
            spot = savedInstanceState.getParcelable(SAVED_SPOT);
            selectedFish = savedInstanceState.getParcelableArrayList(SAVED_SELECTED_FISH);
            locationSelected = savedInstanceState.getBoolean(SAVED_LOCATION_SELECTED);
            nextPage = savedInstanceState.getInt(SAVED_NEXT_PAGE);
            if (getArguments() != null && getArguments().containsKey(ARG_SPOT)) {
                editMode = true;
                editSpot = getArguments().getParcelable(ARG_SPOT);
            }
        } else {
            if (getArguments() != null && getArguments().containsKey(ARG_SPOT)) {
                editMode = true;
                editSpot = getArguments().getParcelable(ARG_SPOT);
                // Copying each field keeps edits out of editSpot, which modified() compares
                // against and editImageErrorListener restores from.
                spot = new Spot();
                spot.setId(editSpot.getId());
                spot.setCatchesCount(editSpot.getCatchesCount());
                spot.setComment(editSpot.getComment());
                spot.setFollowersCount(editSpot.getFollowersCount());
                spot.setImage(editSpot.getImage());
                spot.setFollowing(editSpot.isFollowing());
                spot.setLatitude(editSpot.getLatitude());
                spot.setLongitude(editSpot.getLongitude());
                spot.setName(editSpot.getName());
                spot.setThumbnail(editSpot.getThumbnail());
                spot.setUser(editSpot.getUser());

                selectedFish = getArguments().getParcelableArrayList(ARG_SELECTED_FISH);
                // Defaults to -1 (nothing more to load) when the caller supplies no page number.
                nextPage = getArguments().getInt(ARG_NEXT_PAGE, -1);
            } else {
                spot = new Spot();
                locationSelected = false;
            }
        }
        // Covers both the add path and an edit argument bundle without a fish list, so later code
        // can always iterate selectedFish.
        if (selectedFish == null) {
            selectedFish = new ArrayList<Fish>();
        }
        fishAdapter = new SimpleFishAdapter(getActivity(), true, editMode, !editMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_spot, container, false);
        fishContainer = (ViewGroup) view.findViewById(R.id.fish_container);
        // Tapping the image opens the image picker dialog through onClick.
        view.findViewById(R.id.add_spot_img).setOnClickListener(this);
        spotName = (TextView) view.findViewById(R.id.add_spot_name);
        spotComment = (TextView) view.findViewById(R.id.add_spot_comment);
        image = (ImageView) view.findViewById(R.id.add_spot_img);
        mapLocation = (TextView) view.findViewById(R.id.add_spot_map_location);
        removeButton = view.findViewById(R.id.spot_delete);
        removeButton.setOnClickListener(this);

        addFishButton = view.findViewById(R.id.add_spot_fish);
        addFishButton.setOnClickListener(this);

        fishProgress = (ProgressBar) view.findViewById(R.id.add_spot_empty_progress);
        fishEmptyText = (TextView) view.findViewById(R.id.add_spot_empty_text);
        fishEmptyContainer = (ViewGroup) view.findViewById(R.id.add_spot_empty);


        // Only add mode hosts the map. A fresh map fragment is swapped into the container each
        // time the view is built, and it reports back through onMapReady.
        if (!editMode) {
            mapFragment = ListenerMapFragment.newPreparedInstance();
            mapFragment.setListener(this);
            getFragmentManager().beginTransaction().replace(R.id.add_spot_map_fragment, mapFragment).commit();
        }

        // Fills name, comment and fish rows from whatever onCreate restored or copied.
        updateSpotUi();

        // A restored location is shown directly; otherwise, in add mode, the activity is asked for
        // the last location, which arrives in onLocationChanged.
        if (locationSelected) {
            updateMapUi();
        } else if (!editMode) {
            ((LocationBasedActivity) getActivity()).getLastLocation(this);
        }
        // Edit mode hides the map section and loads the current image from the spot's URL.
        if (editMode) {
            initEditMode(view, true);
        }
        return view;
    }

    /**
     * Hides the map section and shows the delete button. When reloadImage is set, the bitmap is
     * shown once it arrives. An immediate empty response with an empty URL clears the view, since
     * there is nothing to load. Errors show a grey placeholder and a toast only when there was a
     * URL to load.
     */
    private void initEditMode(View view, boolean reloadImage) {
        view.findViewById(R.id.add_spot_map_title).setVisibility(View.GONE);
        view.findViewById(R.id.add_spot_map_container).setVisibility(View.GONE);
        removeButton.setVisibility(View.VISIBLE);
        if (reloadImage) {
            final String url = spot.getImage();
            VolleyHelper.getImageLoader(getActivity()).get(spot.getImage(), new ImageListener() {

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        image.setImageBitmap(response.getBitmap());
                    } else if (isImmediate && TextUtils.isEmpty(url)) {
                        image.setImageDrawable(null);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!TextUtils.isEmpty(url)) {
                        image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
                        Toast.makeText(getActivity(), "Can't load image.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editMode) {
            // Drops focus from the form fields when the edit screen returns to the foreground.
            getView().clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only requests carrying these two tags; saves, deletes and fish page loads are
        // not cancelled here. Dialogs are dismissed so no window outlives the paused screen.
        VolleyHelper.getQueue(getActivity()).cancelAll(TAG_FISH_REQUEST);
        VolleyHelper.getQueue(getActivity()).cancelAll(TAG_PICTURE_REQUEST);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the working copy, the fish list, the location flag and the paging position.
        // editSpot is not saved because onCreate rereads it from the arguments.
        outState.putParcelableArrayList(SAVED_SELECTED_FISH, selectedFish);
        outState.putParcelable(SAVED_SPOT, spot);
        outState.putBoolean(SAVED_LOCATION_SELECTED, locationSelected);
        outState.putInt(SAVED_NEXT_PAGE, nextPage);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu holds the single save action, handled below for both modes.
        inflater.inflate(R.menu.add_spot_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_add_spot:
                // The same menu item saves in both modes; editMode picks between the new-spot
                // request and the update.
                if (editMode) {
                    handleSpotEdit();
                } else {
                    handleSpotAdd();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Copies the text fields into spot. It runs before saving and before every click, so the
     * working copy is current before a picker starts or state is saved.
     */
    private void invalidateInput() {
        spot.setComment(spotComment.getText().toString());
        spot.setName(spotName.getText().toString());
    }

    /**
     * Checks the name first, then the location. A location where both coordinates are exactly zero
     * counts as unset; for example, name "Lake" with 0, 0 shows the no-location error. error stays
     * 0 for "no problem", since Android resource ids are never 0.
     */
    private void handleSpotAdd() {
        invalidateInput();
        int error = 0;
        if (TextUtils.isEmpty(spot.getName())) {
            error = R.string.add_spot_error_name;
        } else if (spot.getLatitude() == 0 && spot.getLongitude() == 0) {
            error = R.string.add_spot_error_no_Location;
        }
        if (error != 0) {
            ErrorDialog.newInstance(getString(error)).show(getFragmentManager(), "ErrorDialog");
        } else {
            loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.add_spot_adding));
            // A new spot is sent together with selectedFish in one request.
            SpotRequest request = new SpotRequest(getActivity(), spot, addSpotListener, addSpotErrorListener, selectedFish);
            VolleyHelper.getQueue(getActivity()).add(request);
        }
    }

    /**
     * True only when the name is non-empty and the name or the comment differs from the original.
     * For example, "Pond"/"deep" unchanged gives false, "Pond2"/"deep" gives true, and an empty
     * name gives false.
     */
    private boolean modified() {
        return !TextUtils.isEmpty(spot.getName())
                && (!spot.getName().equals(editSpot.getName()) || !spot.getComment().equals(editSpot.getComment()));
    }

    /**
     * The edit save sends only the spot fields. In edit mode, fish changes go through
     * RemoveSpotFishRequest one at a time.
     */
    private void handleSpotEdit() {
        invalidateInput();
        if (modified()) {
            loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.add_spot_saving));
            SpotRequest request = new SpotRequest(getActivity(), spot, addSpotListener, addSpotErrorListener);
            VolleyHelper.getQueue(getActivity()).add(request);
        } else {
            // With nothing to save, the success path is reused with null so the activity still
            // gets control back.
            addSpotListener.onResponse(null);
        }
    }

    /**
     * One fixed file in the app's external pictures directory, shared by camera capture and
     * PrepareImage's output. getExternalFilesDir returns null when external storage is
     * unavailable, and so does this method then.
     */
    private File getImageTmpFile() {
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = null;
        if (dir != null) {
            file = new File(dir, "new_spot_picture.jpg");
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        invalidateInput();
        Intent intent = null;
        int request = -1;
        getView().clearFocus();
        switch (v.getId()) {
            case R.id.add_spot_img:
                // The remove option is offered only in edit mode, and only when the spot already
                // has an image.
                boolean showRemoveOption = editMode;
                if (TextUtils.isEmpty(spot.getImage())) {
                    showRemoveOption = false;
                }
                // With this fragment as target, the picker's results arrive in onActivityResult
                // under ImagePickerDialog's request codes.
                ImagePickerDialog dl = ImagePickerDialog.newInstance(getImageTmpFile(), null, showRemoveOption);
                dl.setTargetFragment(this, 0);
                dl.show(getFragmentManager(), "ImagePickerDialog");
                // Returns early because the dialog runs its own flow, so no intent is started
                // below.
                return;

            case R.id.add_spot_fish:

                Bundle args = new Bundle();
                // Multi-choice picker; the chosen fish come back as the "picker_result" list,
                // handled under REQUEST_PICK_FISH.
                args.putBoolean("arg_multi_choice", true);
                intent = PickerActivity.getLaunchIntent(getActivity(), FishFragment.class, args,
                        getString(R.string.add_spot_pick_fish_ab_title), true);
                request = REQUEST_PICK_FISH;
                break;

            case R.id.spot_delete:
                // Confirmation before deleting. The request is sent only from the OK button, and
                // the result goes to removeSpotListener.
                confirmDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.spot_delete_title)
                        .setMessage(R.string.spot_delete_msg).setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == Dialog.BUTTON_POSITIVE) {
                                    loadingDialog = ProgressDialog.show(getActivity(), null,
                                            getString(R.string.spot_removing));

                                    RemoveSpotRequest request = new RemoveSpotRequest(getActivity(), spot,
                                            removeSpotListener, removeSpotErrorListener);
                                    VolleyHelper.getQueue(getActivity()).add(request);
                                }
                            }
                        }).create();
                confirmDialog.show();
                break;
            default:
                break;
        }
        // Only the fish picker sets an intent; the image and delete branches have already returned
        // or shown a dialog.
        if (intent != null) {
            startActivityForResult(intent, request);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled picker, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImagePickerDialog.REQUEST_TAKE_PHOTO:
                    // The camera writes into the temp file, so only a file that exists is
                    // processed.
                    File file = getImageTmpFile();
                    if (file != null && file.exists()) {
                        new PrepareImage().execute(Uri.fromFile(file));
                    }
                    break;

                case ImagePickerDialog.REQUEST_PICK_PHOTO:
                    // A gallery pick supplies a content Uri, which is scaled and copied into the
                    // temp file.
                    new PrepareImage().execute(data.getData());
                    break;

                // Removal goes straight to the server with the remove flag set; editImageListener
                // then takes the server's image value.
                case ImagePickerDialog.REQUEST_REMOVE_PHOTO:
                    loadingDialog = ProgressDialog.show(getActivity(), null,
                            getString(R.string.add_spot_removing_image));
                    SpotChangeImageRequest request = new SpotChangeImageRequest(getActivity(), spot, editImageListener,
                            editImageErrorListener, true);
                    request.setTag(TAG_PICTURE_REQUEST);
                    VolleyHelper.getQueue(getActivity()).add(request);
                    break;

                // Merges picked fish by id so repeated picks add no duplicates. For example,
                // selected {3, 7} plus picked {7, 9} gives {3, 7, 9} in that order.
                case REQUEST_PICK_FISH:

                    ArrayList<Fish> picked = data.getParcelableArrayListExtra("picker_result");
                    for (Fish fish : picked) {
                        boolean add = true;
                        for (Fish f : selectedFish) {
                            if (f.getId() == fish.getId()) {
                                add = false;
                                break;
                            }
                        }
                        if (add) {
                            selectedFish.add(fish);
                        }
                    }
                    updateSpotUi();
                    break;
                case REQUEST_PICK_LOCATION:
                    // Falls back to the current coordinates if the picker leaves out either value.
                    double lat = data.getDoubleExtra("picker_result_1", spot.getLatitude());
                    double lng = data.getDoubleExtra("picker_result_2", spot.getLongitude());
                    spot.setLatitude(lat);
                    spot.setLongitude(lng);
                    locationSelected = true;
                    updateMapUi();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        UiSettings settings = map.getUiSettings();
        settings.setAllGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setCompassEnabled(false);
        if (locationSelected) {
            LatLng spotLocation = new LatLng(spot.getLatitude(), spot.getLongitude());
            // Clearing first means repeated calls leave a single circle, 400 metres in radius,
            // around the spot.
            map.clear();
            map.addCircle(new CircleOptions().center(spotLocation).radius(400.0)
                    .fillColor(getResources().getColor(R.color.map_circle))
                    .strokeWidth(getResources().getDimension(R.dimen.map_border))
                    .strokeColor(getResources().getColor(R.color.map_circle_border)));
            // Centres on the spot at a fixed zoom of 13.3.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(spotLocation, 13.3f));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // When the activity passes null, LocationHelper supplies a fallback. If both are null,
        // locationSelected keeps its previous value.
        if (location == null) {
            location = LocationHelper.getMyLocation(getActivity());
        }
        if (location != null) {
            spot.setLatitude(location.getLatitude());
            spot.setLongitude(location.getLongitude());
            locationSelected = true;
        }
        updateMapUi();
    }

    /**
     * Shows either the not-selected text or the coordinates. RoundingMode.DOWN truncates toward
     * zero; with a two-decimal pattern, 12.349 shows as 12.34 and -12.349 as -12.34.
     */
    private void updateMapUi() {
        String locationLatLngName = getString(R.string.add_spot_location_not_selected);
        if (locationSelected) {
            DecimalFormat df = new DecimalFormat(getString(R.string.point_format));
            df.setRoundingMode(RoundingMode.DOWN);
            String latitude = df.format(spot.getLatitude());
            String longitude = df.format(spot.getLongitude());
            locationLatLngName = getString(R.string.location_format, latitude, longitude);
        }
        mapLocation.setText(locationLatLngName);

        // Redraws only once the map exists; otherwise onMapReady draws it when the map arrives.
        if (mapFragment != null && mapFragment.getExtendedMap() != null) {
            onMapReady(mapFragment.getExtendedMap());
        }
    }

    private void updateSpotUi() {
        // Clearing focus first keeps the cursor out of the fields that are about to be rewritten.
        if (getView() != null) {
            getView().clearFocus();
        }
        spotName.setText(spot.getName());
        spotComment.setText(spot.getComment());
        // Refills the adapter from selectedFish after every change, then hands off to the method
        // for the current mode to sync the rows.
        fishAdapter.clear();
        for (Fish fishItem : selectedFish) {
            fishAdapter.add(fishItem);
        }

        if (editMode) {
            // Edit mode replaces the add button with the empty or load-more row at the bottom of
            // the list.
            addFishButton.setVisibility(View.GONE);
            fishEmptyContainer.setVisibility(View.VISIBLE);
            updateSpotUiEdit();
        } else {
            addFishButton.setVisibility(View.VISIBLE);
            fishEmptyContainer.setVisibility(View.GONE);
            updateSpotUiAdd();
        }
    }

    /**
     * For each position, the existing child at that index is passed to getView to be reused. When
     * that index already holds the add button or the empty row, the list has grown and a new row
     * is made. Rows without a parent are new: they get a remove handler and are inserted ahead of
     * the last two children. For example, with rows [A] and fish [A, B], index 1 is the add
     * button, so B gets a new row at index 1.
     */
    private void updateSpotUiAdd() {
        for (int i = 0; i < fishAdapter.getCount(); i++) {
            View view = fishContainer.getChildAt(i);
            if (view == addFishButton || view == fishEmptyContainer) {
                view = null;
            }
            view = fishAdapter.getView(i, view, fishContainer);
            int bgRes;
            if (i == 0) {
                bgRes = R.drawable.bg_profile_detailed_item_top;
            } else {
                bgRes = R.drawable.bg_profile_detailed_item;
            }
            view.setBackgroundResource(bgRes);
            // Only new rows get the remove handler. Each handler captures its own view and fish
            // id, so reused rows keep the handler they were given.
            if (view.getParent() == null) {
                final View viewToRemove = view;
                final int fishId = fishAdapter.getItem(i).getId();
                view.findViewById(R.id.fish_marker).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes its own row, then every entry with that id, and redraws.
                        fishContainer.removeView(viewToRemove);
                        for (int i = 0; i < selectedFish.size(); i++) {
                            if (fishId == selectedFish.get(i).getId()) {
                                selectedFish.remove(i);
                            }
                        }
                        updateSpotUi();
                    }
                });

                fishContainer.addView(view, fishContainer.getChildCount() - 2);
            }
        }
        // The add button closes the list: fully rounded when there are no rows, bottom-shaped when
        // it sits under rows.
        addFishButton.setBackgroundResource(selectedFish.size() == 0 ? R.drawable.bg_profile_detailed_rounded_item
                : R.drawable.bg_profile_detailed_item_bottom);
    }

    private void updateSpotUiEdit() {
        // With no fish the bottom row reads "no catches". Otherwise it is hidden once every page
        // is loaded, or turned into a clickable "more" button while pages remain.
        if (fishAdapter.getCount() == 0) {
            fishEmptyText.setText(R.string.profile_no_catches);
            fishProgress.setVisibility(View.GONE);
            fishEmptyContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (nextPage == -1) {
                fishEmptyContainer.setVisibility(View.GONE);
            } else {
                fishProgress.setVisibility(View.GONE);
                fishEmptyText.setText(R.string.spot_caught_more);
                fishEmptyContainer.setBackgroundResource(R.drawable.bg_profile_detailed_item_bottom);
                fishEmptyContainer.setClickable(true);
            }

            // Row reuse matches the add-mode loop, but each row gets its handler on every pass.
            // Backgrounds: the first row is top-shaped and the last row is bottom-shaped only when
            // no page remains, because otherwise the "more" row closes the list. A single row is
            // always fully rounded.
            for (int i = 0; i < fishAdapter.getCount(); i++) {
                View view = fishContainer.getChildAt(i);
                if (view == addFishButton || view == fishEmptyContainer) {
                    view = null;
                }
                view = fishAdapter.getView(i, view, fishContainer);
                int bgRes;
                if (i == 0) {
                    bgRes = R.drawable.bg_profile_detailed_item_top;
                } else if (i == fishAdapter.getCount() - 1 && nextPage == -1) {
                    bgRes = R.drawable.bg_profile_detailed_item_bottom;
                } else {
                    bgRes = R.drawable.bg_profile_detailed_item;
                }
                if (i == 0 && i == fishAdapter.getCount() - 1) {
                    bgRes = R.drawable.bg_profile_detailed_rounded_item;
                }
                view.setBackgroundResource(bgRes);
                final Fish adapterFish = fishAdapter.getItem(i);
                TextView textView = (TextView) view.findViewById(R.id.fish_marker);
                // Only fish with no catches at this spot get a remove action. It sends
                // RemoveSpotFishRequest, and the result comes back through removeSpotFishListener.
                if (adapterFish.getSpotCatchesCount() == 0) {
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fish fish = null;
                            getView().clearFocus();
                            // Looks up the entry in selectedFish with the same id as this row's
                            // fish and sends that object in the request.
                            for (int i = 0; i < selectedFish.size(); i++) {
                                if (adapterFish.getId() == selectedFish.get(i).getId()) {
                                    fish = selectedFish.get(i);
                                    break;
                                }
                            }
                            loadingDialog = ProgressDialog.show(getActivity(), null,
                                    getString(R.string.add_spot_removing_spot));
                            RemoveSpotFishRequest request = new RemoveSpotFishRequest(getActivity(), spot, fish,
                                    removeSpotFishListener, removeSpotFishErrorListener);
                            request.setTag(TAG_FISH_REQUEST);
                            VolleyHelper.getQueue(getActivity()).add(request);
                        }
                    });
                }
                // Rows that already have a parent stay where they are; new ones go ahead of the
                // last two children.
                if (view.getParent() == null) {
                    fishContainer.addView(view, fishContainer.getChildCount() - 2);
                }
            }

            // Loads the page currently held in nextPage. loadMoreFishItems makes the row
            // non-clickable while that page is loading.
            fishEmptyContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreFishItems(nextPage);
                }
            });
        }
    }

    /**
     * Shows progress in the bottom row and requests one page of the spot's fish. Both callbacks
     * are this fragment's onResponse and onErrorResponse.
     */
    private void loadMoreFishItems(int page) {
        fishProgress.setVisibility(View.VISIBLE);
        fishEmptyText.setText(R.string.loading);

        fishEmptyContainer.setClickable(false);
        String url = ApiHelper.getSpotFishUrl(spot, page);
        BaseRequest<FishPage> request = new BaseJsonRequest<FishPage>(getActivity(), FishPage.class, url, this, this);
        VolleyHelper.getQueue(getActivity()).add(request);
    }

    /**
     * Scales the chosen image using the 640x640 limits, writes it as JPEG at quality 75 to the
     * temp file and returns the bitmap, or null on an IOException or without storage.
     */
    private class PrepareImage extends AsyncTask<Uri, Void, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs the second only after
         * the first completes.
         */
        private File file;

        @Override
        protected Bitmap doInBackground(Uri... params) {
            ContentResolver resolver = getActivity().getContentResolver();
            Uri uri = params[0];
            FileOutputStream fos = null;
            file = getImageTmpFile();
            if (file == null) {
                return null;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapHelper.getScaledImage(resolver, uri, IMAGE_WIDTH, IMAGE_HEIGHT, -1);
                fos = new FileOutputStream(file);
                bitmap.compress(CompressFormat.JPEG, 75, fos);
            } catch (IOException e1) {
                bitmap = null;
            } finally {
                // The stream is closed in finally even if compress fails; a failure while closing
                // is ignored.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            image.setImageBitmap(bitmap);
            spot.setImage(file.getAbsolutePath());
            if (editMode) {
                loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.add_spot_uploading));
                SpotChangeImageRequest request = new SpotChangeImageRequest(getActivity(), spot, editImageListener,
                        editImageErrorListener, false);
                request.setTag(TAG_PICTURE_REQUEST);
                VolleyHelper.getQueue(getActivity()).add(request);
            }
        }
    }

    /**
     * Opens the map picker centred on the current coordinates with a circle drawn. The chosen
     * position comes back under REQUEST_PICK_LOCATION as two doubles.
     */
    private void pickLocation() {
        LatLng location = new LatLng(spot.getLatitude(), spot.getLongitude());
        Bundle args = new Bundle();
        args.putParcelable("targetLocation", location);
        args.putBoolean("drawCircle", true);

        Intent i = PickerActivity.getLaunchIntent(getActivity(), PickerMapFragment.class, args,
                getString(R.string.add_spot_pick_location_ab_title), true);
        startActivityForResult(i, REQUEST_PICK_LOCATION);
    }

    @Override
    public void onMapClick(LatLng position) {
        pickLocation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the marker click, so the map's default marker behaviour doesn't
        // also run.
        pickLocation();
        return true;
    }

    /**
     * A fish page failed. Redrawing returns the bottom row to its clickable "more" or empty state
     * with the progress hidden.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        updateSpotUi();
    }

    /**
     * Skips the response if the fragment is detached, since the activity and views are gone. On a
     * reload (nextPage 1), the list and all fish rows are dropped first. Then nextPage becomes the
     * page's next number, the items are appended, the activity gets the new list and the rows are
     * redrawn.
     */
    @Override
    public void onResponse(FishPage response) {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (nextPage == 1) {
            selectedFish.clear();
            // Removes every child except the last two, which the update methods keep at the
            // bottom.
            fishContainer.removeViews(0, fishContainer.getChildCount() - 2);
            fishEmptyContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        nextPage = response.getNextPageNumber();
        selectedFish.addAll(response.getItems());
        ((OnSpotModifiedListener) getActivity()).onSpotFishListChanged(selectedFish, nextPage);
        updateSpotUi();
    }

}
