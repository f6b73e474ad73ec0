/*
 * Shows a paged list of catch notifications, with one ad row added to each incoming page. addPage
 * puts a synthetic "ad" notification into the page. getItemViewType maps that entry to TYPE_AD.
 * getView(int, ...) inflates the ad container, and the base class then calls getView(Context,
 * ...), which either starts the ad or binds a catch row through the bind method chosen by the type
 * string. Each row's Holder is set as the tag on the row, both title bars and the record text.
 * onClick reads it back to find the item position and the recordType and recordSort that the badge
 * methods stored while binding.
 */
package com.zalvitro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalvitro.R;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Notification;
import com.zalvitro.entity.Page;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.fragment.listener.OnFishSelectedListener;
import com.zalvitro.fragment.listener.OnImageSelectedListener;
import com.zalvitro.fragment.listener.OnProfileSelectedListener;
import com.zalvitro.fragment.listener.OnRecordSelectedListener;
import com.zalvitro.fragment.listener.OnSpotSelectedListener;
import com.zalvitro.util.AdHelper;
import com.zalvitro.util.DateHelper;
import com.zalvitro.util.StringHelper;
import com.zalvitro.volley.VolleyHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adapter which displays catch notifications
 */
public class NotificationAdapter extends PagedAdapter<Notification> implements View.OnClickListener {

    /**
     * Type of ad view
     */
    public static final int TYPE_AD = 2;

    /**
     * Inflates layout
     */
    private LayoutInflater inflater;
    
    /**
     * Image loader
     */
    private ImageLoader loader;
    
    /**
     * Date formatter
     */
    private DateFormat dateFormat;
    
    /**
     * Weight formatter
     */
    private NumberFormat weightFormat;
    
    /**
     * Length formatter
     */
    private NumberFormat lengthFormat;

    /**
     * Image width
     */
    private int imageWidth;
    
    /**
     * Big image width
     */
    private int imageWidthBig;
    
    /**
     * Record weight definition
     */
    private Drawable recordWeight;
    
    /**
     * Record length definition
     */
    private Drawable recordLength;
    
    /**
     * Record bait definition
     */
    private Drawable recordBait;
    
    /**
     * Image selection listener
     */
    private OnImageSelectedListener onImageSelectedListener;
    
    /**
     * Record selection listener
     */
    private OnRecordSelectedListener onRecordSelectedListener;
    
    /**
     * Profile selection listener
     */
    private OnProfileSelectedListener onProfileSelectedListener;
    
    /**
     * Spot selection listener
     */
    private OnSpotSelectedListener onSpotSelectedListener;
    
    /**
     * Fish selection listener
     */
    private OnFishSelectedListener onFishSelectedListener;
    
    /**
     * Resolves and caches every formatter, size and drawable once, so getView only binds values
     * and does no resource lookups per row.
     */
    public NotificationAdapter(Context context, OnNextPageListener listener) {
        super(context, listener);
        
        inflater = LayoutInflater.from(context);
        loader = VolleyHelper.getImageLoader(context);
        
        // DEFAULT_DATETIME_FORMAT is read through the class, so it is a static DateFormat shared
        // by reference. Setting its time zone here changes it for every other user of that
        // formatter too.
        dateFormat = DateHelper.DEFAULT_DATETIME_FORMAT;
        // Calendar.getInstance() uses the device's default time zone, so notification dates are
        // shown in local time.
        Calendar cal = Calendar.getInstance(); 
        TimeZone tz = cal.getTimeZone();
        dateFormat.setTimeZone(tz);
        
        // The patterns come from string resources, so the number of decimals and any unit text are
        // set by resources rather than by code.
        weightFormat = new DecimalFormat(context.getResources().getString(R.string.weight_format));
        lengthFormat = new DecimalFormat(context.getResources().getString(R.string.length_format));
        
        // imageWidth gives the square title image used for users and spots. imageWidthBig is the
        // width of the wider fish image, which keeps imageWidth as its height.
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_title_img_width);
        imageWidthBig = context.getResources().getDimensionPixelSize(R.dimen.notification_title_img_width_big);
        
        recordWeight = context.getResources().getDrawable(R.drawable.ic_record_weight);
        // setCompoundDrawables in showRecord draws a drawable with its own bounds. Without these
        // intrinsic bounds the badge would have zero size and not appear.
        recordWeight.setBounds(0, 0, recordWeight.getIntrinsicWidth(), recordWeight.getIntrinsicHeight());
        recordLength = context.getResources().getDrawable(R.drawable.ic_record_length);
        recordLength.setBounds(0, 0, recordLength.getIntrinsicWidth(), recordLength.getIntrinsicHeight());
        recordBait = context.getResources().getDrawable(R.drawable.ic_record_bait);
        recordBait.setBounds(0, 0, recordBait.getIntrinsicWidth(), recordBait.getIntrinsicHeight());
    }

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        Notification notification = getItem(position);
        
        String type = notification.getType();
        if ("ad".equals(type)) {
            AdHelper.initAd(convertView, R.id.adContainer);
        } else {
            Holder holder;
            
            // Click listeners are attached only when a row is inflated. A recycled row keeps its
            // listeners and its Holder tag, so only the data needs rebinding.
            if (convertView == null) {            
                convertView = inflater.inflate(R.layout.notification_list_item, parent, false);
                
                holder = Holder.newInstance(convertView);
                holder.titleBar.setOnClickListener(this);
                holder.userTitleBar.setOnClickListener(this);
                holder.titleImage.setOnClickListener(this);
                holder.userImage.setOnClickListener(this);
                holder.record.setOnClickListener(this);
            } else {
                holder = (Holder) convertView.getTag();
            }
            
            FishCatch fishCatch = notification.getFishCatch();
            
            // The position is stored so onClick handlers can look up the notification later, since
            // a recycled row may now show a different item.
            holder.position = position;
            holder.title2.setText(dateFormat.format(notification.getDate()));
            holder.weight.setText(weightFormat.format(fishCatch.getWeightInKg()));
            holder.length.setText(lengthFormat.format(fishCatch.getLengthInMeters()));
            
            // Any type other than "catch_user" or "catch_fish", including "catch_spot", is bound
            // as a spot notification.
            if ("catch_user".equals(type)) {
                bindCatchUser(holder, notification);
            } else if ("catch_fish".equals(type)) {
                bindCatchFish(holder, notification);
            } else {
                bindCatchSpot(holder, notification);
            }
    
            holder.image.setImageUrl(fishCatch.getImage(), loader);
            // The catch image URL is stored as the tag so the default branch of onClick can pass
            // it to the image listener.
            holder.image.setTag(fishCatch.getImage());
        }
        
        return convertView;
    }
    
    /**
     * @see com.zalvitro.adapter.PagedAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ad views are created only when no recycled view is supplied. The view type count keeps
        // ad views separate from catch rows, so a recycled ad view is always an ad container.
        if (getItemViewType(position) == TYPE_AD && convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.ad_container, parent, false);
        }
        
        return super.getView(position, convertView, parent);
    }
    
    /**
     * @see com.zalvitro.adapter.PagedAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // Adds TYPE_AD (2) to the base types TYPE_ITEM (0) and TYPE_PROGRESS (1), giving 3. Every
        // value from getItemViewType must be below this count.
        return super.getViewTypeCount() + 1;
    }
    
    /**
     * @see com.zalvitro.adapter.PagedAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        
        // The progress check must come first. The progress row sits at position getItemsCount(),
        // past the last item, where getItem would throw IndexOutOfBoundsException.
        if (type != TYPE_PROGRESS) {
            Notification not = getItem(position);
            
            if ("ad".equals(not.getType())) {
                type = TYPE_AD;
            }
        }
        
        return type;
    }
    
    /**
     * @see com.zalvitro.adapter.PagedAdapter#addPage(com.zalvitro.entity.Page)
     */
    @Override
    public void addPage(Page<Notification> page) {
        // Placeholder entry with id 0 and type "ad". getView recognises it only by its type
        // string.
        Notification not = new Notification();
        not.setId(0);
        not.setType("ad");
        
        // Empty pages get no ad. Otherwise the ad becomes the page's third entry: with 5 items it
        // goes to index 2, between the second and third catch, and with 1 or 2 items it is
        // appended. The change is made on the list returned by page.getItems() before the page is
        // handed to the base class.
        if (page.getCount() != 0 && page.getItems().size() != 0) {
            if (page.getItems().size() <= 2) {
                page.getItems().add(not);
            } else {
                page.getItems().add(2, not);
            }
        }
        
        super.addPage(page);
    }
        
    /**
     * Bind catch user notification
     * 
     * @param holder
     * @param notification
     */
    private void bindCatchUser(Holder holder, Notification notification) {
        // User notifications show the author as the title: a square thumbnail, with the full
        // profile picture as the click tag, so tapping opens the larger image through onClick.
        FishCatch fishCatch = notification.getFishCatch();
        
        String imageUrl = fishCatch.getUser().getThumbnail();
        holder.titleImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
        holder.titleImage.setImageUrl(imageUrl, loader);
        holder.titleImage.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        holder.titleImage.setTag(fishCatch.getUser().getProfilePicture());
        
        holder.title.setText(fishCatch.getUser().getName());

        // Badge priority is fish record, then spot record, then user record. Each badge method
        // writes recordType, recordSort and the record text only when it returns a badge, so the
        // holder keeps the values of the record that is shown. If none applies, the old values
        // stay but the record view is hidden and cannot be clicked.
        Drawable badge = getRecordFishBadge(holder, notification);
        
        if (badge == null) {
            badge = getRecordSpotBadge(holder, notification);
        }
        
        if (badge == null) {
            badge = getRecordUserBadge(holder, notification);
        }
        
        showRecord(holder, badge);
        // The user image is hidden because the title already shows the user.
        holder.userImage.setVisibility(View.GONE);
        holder.userTitle.setText(resolveMessage(notification));
    }
    
    /**
     * Bind catch fish notification
     * 
     * @param holder
     * @param notification
     */
    private void bindCatchFish(Holder holder, Notification notification) {
        FishCatch fishCatch = notification.getFishCatch();
        
        Fish fish = fishCatch.getFish();
        String imageUrl = fish.getThumbnail();
        // Fish titles use the wide image: imageWidthBig by imageWidth.
        holder.titleImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidthBig, imageWidth));
        holder.titleImage.setImageUrl(imageUrl, loader);
        holder.titleImage.setDefaultImageResId(R.drawable.fish_placeholder);
        // The click tag is the first full fish image, or the thumbnail when the fish has no
        // images.
        holder.titleImage.setTag(fish.getImages().size() > 0 ? fish.getImages().get(0) : fish.getThumbnail());
        holder.title.setText(fish.getNewName());
        
        showRecord(holder, getRecordFishBadge(holder, notification));
        
        holder.userImage.setVisibility(View.VISIBLE);
        holder.userImage.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        holder.userImage.setImageUrl(fishCatch.getUser().getThumbnail(), loader);
        holder.userImage.setTag(fishCatch.getUser().getProfilePicture());
        holder.userTitle.setText(resolveMessage(notification));
    }
    
    /**
     * Bind catch spot notification
     * 
     * @param holder
     * @param notification
     */
    private void bindCatchSpot(Holder holder, Notification notification) {
        // Needs at least one spot: every spot value here comes from getSpots().get(0), which
        // throws on an empty list.
        FishCatch fishCatch = notification.getFishCatch();
        
        String imageUrl = fishCatch.getSpots().get(0).getThumbnail();
        holder.titleImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
        holder.titleImage.setImageUrl(imageUrl, loader);
        holder.titleImage.setDefaultImageResId(R.drawable.ic_spot_empty);
        holder.titleImage.setTag(fishCatch.getSpots().get(0).getImage());
        holder.title.setText(fishCatch.getSpots().get(0).getName());
        
        // Only a spot record can appear here, so clicking the record always leads to a spot
        // leaderboard (recordType 2).
        showRecord(holder, getRecordSpotBadge(holder, notification));
        
        holder.userImage.setVisibility(View.VISIBLE);
        holder.userImage.setDefaultImageResId(R.drawable.ic_profile_no_picture);
        holder.userImage.setImageUrl(fishCatch.getUser().getThumbnail(), loader);
        holder.userImage.setTag(fishCatch.getUser().getProfilePicture());
        holder.userTitle.setText(resolveMessage(notification));
    }
    
    /**
     * Show record if exists
     * 
     * @param holder
     * @param badge
     */
    private void showRecord(Holder holder, Drawable badge) {
        // Only the left compound drawable is replaced. The top, right and bottom drawables from
        // the layout are passed back unchanged from getCompoundDrawables, whose array order is
        // left, top, right, bottom.
        if (badge != null) {
            Drawable drs[] = holder.record.getCompoundDrawables();
            holder.record.setCompoundDrawables(badge, drs[1], drs[2], drs[3]);
            holder.record.setVisibility(View.VISIBLE);
        } else {
            holder.record.setVisibility(View.GONE); 
        }
    }
    
    /**
     * Resolve message for notification
     * 
     * @param notification
     * @return
     */
    private String resolveMessage(Notification notification) {
        // Builds the sentence "<fish> caught by <user> with [article ]<bait>[ at <first spot>]."
        // and appends the trimmed comment in quotes when one exists. Example: bait "worms" with no
        // spots and no comment gives "Pike caught by <user> with worms."
        FishCatch fishCatch = notification.getFishCatch();
        
        String bait = fishCatch.getBait().getName();
        
        StringBuilder builder = new StringBuilder();
        builder.append(fishCatch.getFish().getNewName());
        builder.append(" caught by ");
        builder.append(fishCatch.getUser().getName());
        builder.append(" with ");
        
        // A bait name ending in a lowercase "s" is treated as plural and gets no article. The
        // check is case-sensitive, so a name ending in "S" still gets one.
        if (!bait.endsWith("s")) {
            builder.append(StringHelper.getIndefiniteArticle(bait));
            builder.append(" ");
        }
        
        builder.append(bait);
        
        if (fishCatch.getSpots().size() > 0) {
            builder.append(" at ");
            builder.append(fishCatch.getSpots().get(0).getName());
        }
        
        builder.append(".");
        
        if (!TextUtils.isEmpty(fishCatch.getComment())) {
            builder.append(" \"");
            builder.append(fishCatch.getComment().trim());
            builder.append("\"");
        }
        
        return builder.toString();
    }
    
    /**
     * Get record fish badge if set
     * 
     * @param holder
     * @param notification
     * @return
     */
    private Drawable getRecordFishBadge(Holder holder, Notification notification) {
        // Checks fish records in the order weight, length, catch count and stops at the first one
        // set. recordType 1 marks a fish record; recordSort is 2 for weight, 1 for length and 3
        // for count. updateRecordListener passes these values on to the fish leaderboard.
        Drawable badge = null;
        
        if (notification.isRecordFishWeight()) {
            badge = recordWeight;
            
            holder.recordType = 1;
            holder.recordSort = 2;
            holder.record.setText(R.string.notification_record_weight);
        } else if (notification.isRecordFishLength()) {
            badge = recordLength;
            
            holder.recordType = 1;
            holder.recordSort = 1;
            holder.record.setText(R.string.notification_record_length);
        } else if (notification.isRecordFishCatchesCount()) {
            badge = recordBait;
            
            holder.recordType = 1;
            holder.recordSort = 3;
            holder.record.setText(R.string.notification_record_bait);
        }
        
        return badge;
    }
    
    /**
     * Get record spot badge if set
     * 
     * @param holder
     * @param notification
     * @return
     */
    private Drawable getRecordSpotBadge(Holder holder, Notification notification) {
        // Same order and recordSort values as the fish badge, but with recordType 2, so a record
        // click opens the leaderboard of the catch's first spot.
        Drawable badge = null;
        
        if (notification.isRecordSpotWeight()) {
            badge = recordWeight;
            
            holder.recordType = 2;
            holder.recordSort = 2;
            holder.record.setText(R.string.notification_record_weight);
        } else if (notification.isRecordSpotLength()) {
            badge = recordLength;
            
            holder.recordType = 2;
            holder.recordSort = 1;
            holder.record.setText(R.string.notification_record_length);
        } else if (notification.isSpotCatchesCount()) {
            badge = recordBait;
            
            holder.recordType = 2;
            holder.recordSort = 3;
            holder.record.setText(R.string.notification_record_bait);
        }
        
        return badge;
    }
    
    /**
     * Get record user badge if set
     * 
     * @param holder
     * @param notification
     * @return
     */
    private Drawable getRecordUserBadge(Holder holder, Notification notification) {
        // User records cover only weight (recordSort 2) and length (recordSort 1). recordType 3
        // sends a record click to the user leaderboard, which receives only the user, so
        // recordSort is not passed on.
        Drawable badge = null;
        
        if (notification.isNewRecordWeight()) {
            badge = recordWeight;
            
            holder.recordType = 3;
            holder.recordSort = 2;
            holder.record.setText(R.string.notification_record_user_bait);
        } else if (notification.isNewRecordLength()) {
            badge = recordLength;
            
            holder.recordType = 3;
            holder.recordSort = 1;
            holder.record.setText(R.string.notification_record_user_length);
        }
        
        return badge;
    }
    
    /**
     * Invoked when item was clicked, update respective listener with
     * given catch type and sort order
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Views are told apart by id. The title bar, user title bar and record text carry the
        // Holder as their tag (set in newInstance). The title and user images carry an image URL
        // tag set during binding, and they reach the default branch.
        switch (v.getId()) {
            case R.id.notification_title_bar: {
                updateTitleListener((Holder) v.getTag());
                break;
            }
            
            case R.id.notification_record: {
                updateRecordListener((Holder) v.getTag());
                break;
            }
            
            case R.id.notification_user_title_bar: {
                updateCommentListener((Holder) v.getTag());
                break;
            }
            
            default: {
                Object tag = v.getTag();
                // A null or empty tag is ignored, so an image with nothing to open does not call
                // the listener.
                String url = tag != null ? tag.toString() : null;
                
                if (onImageSelectedListener != null && !TextUtils.isEmpty(url)) {
                    onImageSelectedListener.onImageSelected(url);
                }
                break;
            }
        }
    }
    
    /**
     * Update respective record listener when record title was clicked
     * 
     * @param holder
     */
    private void updateRecordListener(Holder holder) {
        // holder.position is the position last bound to this row, so the current item is read from
        // the adapter rather than kept in the holder.
        Notification notification = getItem(holder.position);
        FishCatch fishCatch = notification.getFishCatch();
        
        // recordType picks the leaderboard: 1 is the catch's fish, 2 its first spot, 3 its user.
        // Any other value does nothing.
        switch (holder.recordType) {
            case 1: {
                Fish fish = fishCatch.getFish();
                // onRecordSelectedListener is called without a null check, so it must be set
                // before any row with a visible record can be tapped.
                onRecordSelectedListener.onShowFishLeaderboardClicked(fish, holder.recordSort);
                break;
            }
            
            case 2: {
                Spot spot = fishCatch.getSpots().get(0);
                onRecordSelectedListener.onShowSpotLeaderboardClicked(spot, holder.recordSort);
                break;
            }
            
            case 3: {
                User user = fishCatch.getUser();
                onRecordSelectedListener.onShowUserLeaderboardClicked(user);
                break;
            }
            
            default: break;
        }
    }
    
    /**
     * Update respective title listener when title was clicked
     * 
     * @param holder
     */
    private void updateTitleListener(Holder holder) {
        Notification notification = getItem(holder.position);
        FishCatch fishCatch = notification.getFishCatch();
        
        String type = notification.getType();
        
        // Only the exact type strings act here. A type that bindCatchSpot showed as a spot but
        // that is not "catch_spot" does nothing when its title is tapped.
        if ("catch_fish".equals(type)) {
            if (onFishSelectedListener != null) {
                onFishSelectedListener.onFishSelected(fishCatch.getFish());
            }
        } else if ("catch_spot".equals(type)) {
            if (onSpotSelectedListener != null) {
                onSpotSelectedListener.onSpotSelected(fishCatch.getSpots().get(0));
            }
        } else if ("catch_user".equals(type)) {
            if (onProfileSelectedListener != null) {
                onProfileSelectedListener.onProfileSelected(fishCatch.getUser());
            }
        }
    }
    
    /**
     * Update respective comment listener when comment was clicked
     * 
     * @param holder
     */
    private void updateCommentListener(Holder holder) {
        Notification notification = getItem(holder.position);
        
        // Tapping the user title bar, which holds the message text, always opens the catch
        // author's profile, whatever the notification type.
        if (onProfileSelectedListener != null) {
            onProfileSelectedListener.onProfileSelected(notification.getFishCatch().getUser());
        }
    }

    /**
     * Set on image selected listener
     * 
     * @param onImageSelectedListener
     */
    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }
    
    public void setOnRecordSelectedListener(OnRecordSelectedListener onRecordSelectedListener) {
        this.onRecordSelectedListener = onRecordSelectedListener;
    }
    
    public void setOnProfileSelectedListener(OnProfileSelectedListener onProfileSelectedListener) {
        this.onProfileSelectedListener = onProfileSelectedListener;
    }
    
    /**
     * Set on spot selected listener
     * 
     * @param onSpotSelectedListener
     */
    public void setOnSpotSelectedListener(OnSpotSelectedListener onSpotSelectedListener) {
        this.onSpotSelectedListener = onSpotSelectedListener;
    }
    
    public void setOnFishSelectedListener(
            OnFishSelectedListener onFishSelectedListener) {
        this.onFishSelectedListener = onFishSelectedListener;
    }

    /**
     * View holder
     */
    private static final class Holder {
        
        /**
         * Position
         */
        int position;
        
        /**
         * Record type - 1 - fish, 2 - spot, 3 - user record
         */
        int recordType;
        
        /**
         * Record sort order
         */
        int recordSort;
        
        /**
         * Title bar
         */
        View titleBar;
        
        /**
         * User title bar
         */
        View userTitleBar;
        
        /**
         * Title image
         */
        NetworkImageView titleImage;
        
        /**
         * User image
         */
        NetworkImageView userImage;
        
        /**
         * Catch image
         */
        NetworkImageView image;
        
        /**
         * Main title
         */
        TextView title;
        
        /**
         * Secondary title
         */
        TextView title2;
        
        /**
         * User title
         */
        TextView userTitle;
        
        /**
         * Weight
         */
        TextView weight;
        
        /**
         * Length
         */
        TextView length;
        
        /**
         * Record
         */
        TextView record;
        
        /**
         * Creates new instance of holder and attaches it to given view
         * 
         * @param attach
         * @return
         */
        private static Holder newInstance(View attach) {
            // Finds the row's child views once and stores them in the Holder. The Holder is
            // attached as the tag on the row and on each view whose click is resolved through the
            // holder.
            Holder holder = new Holder();
            
            // Density turns the shadow's 1dp vertical offset into pixels, so the white shadow
            // looks the same on every screen density.
            float density = attach.getContext().getResources().getDisplayMetrics().density;
            
            holder.titleBar = attach.findViewById(R.id.notification_title_bar);
            // The title bar's click handler casts this tag back to Holder, so the tag must be set
            // before any click can happen.
            holder.titleBar.setTag(holder);
            holder.userTitleBar = attach.findViewById(R.id.notification_user_title_bar);
            holder.userTitleBar.setTag(holder);
            holder.titleImage = (NetworkImageView) attach.findViewById(R.id.notification_title_img);
            holder.userImage = (NetworkImageView) attach.findViewById(R.id.notification_user_img);
            holder.image = (NetworkImageView) attach.findViewById(R.id.notification_img);
            holder.title = (TextView) attach.findViewById(R.id.notification_title);
            holder.title.setShadowLayer(1, 0, 1 * density, Color.WHITE);
            holder.title2 = (TextView) attach.findViewById(R.id.notification_title2);
            holder.title2.setShadowLayer(1, 0, 1 * density, Color.WHITE);
            holder.userTitle = (TextView) attach.findViewById(R.id.notification_user_title);
            holder.userTitle.setShadowLayer(1, 0, 1 * density, Color.WHITE);
            
            holder.weight = (TextView) attach.findViewById(R.id.notification_weight);
            holder.length = (TextView) attach.findViewById(R.id.notification_length);
            holder.record = (TextView) attach.findViewById(R.id.notification_record);
            holder.record.setTag(holder);
            
            // getView reads this row tag back when the row is recycled, instead of searching for
            // the child views again.
            attach.setTag(holder);
            
            return holder;
        }
    }
}
