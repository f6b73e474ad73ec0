/*
 * Models a user account as Gson reads it from JSON: counts, notification flags, profile data and
 * leaderboard values. It is passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel list the fields in exactly the same order and with the same types,
 * because a Parcel is read back by position; adding, removing or moving a field on one side only
 * would shift every later read. Booleans are stored as 1 or 0 ints. The nested Location and Fish
 * are written as Parcelables and read back with their own class loaders. A second constructor
 * copies the shared subset of fields from a ChallengeLeaderboardUser.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {

    @SerializedName("spots_following_count")
    private int spotsFollowingCount;

    @SerializedName("following_count")
    private int followingCount;

    @SerializedName("me_follow_notifications")
    private boolean meFollowNotications;

    @SerializedName("zalvitro_notifications")
    private boolean zalvitroNotifications;

    /**
     * UserDeserializer keeps this flag from the cached current user when the JSON has no
     * create_page key.
     */
    @SerializedName("create_page")
    private boolean createPage;

    /**
     * When this is empty for the current user, UserDeserializer also clears the thumbnail.
     */
    @SerializedName("profile_picture")
    private String profilePicture;

    /**
     * Nested object that may be null. writeParcelable records the null, and readParcelable then
     * returns null.
     */
    @SerializedName("default_weather_location")
    private Location defaultWeatherLocation;

    @SerializedName("spots_created_count")
    private int spotsCreatedCount;

    @SerializedName("spots_catch_notifications")
    private boolean spotsCatchNotifications;

    @SerializedName("fish_catch_notifications")
    private boolean fishCatchNotifications;

    /**
     * UserDeserializer compares this with the cached current user's id to decide whether the cache
     * is refreshed.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("my_commented_catches_notifications")
    private boolean myCommentedCatchesNotifications;

    @SerializedName("name")
    private String name;

    @SerializedName("people_catch_notifications")
    private boolean peopleCatchNotifications;

    /**
     * Kept as a double and parcelled with writeDouble and readDouble, so fractional weights
     * survive a round trip.
     */
    @SerializedName("total_weight_caught")
    private double totalWeightCaught;

    @SerializedName("spots_follow_notifications")
    private boolean spotsFollowNotifications;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("followers_count")
    private int followersCount;

    @SerializedName("catches_count")
    private int catchesCount;

    @SerializedName("my_catches_notifications")
    private boolean myCatchesNotifications;

    @SerializedName("email")
    private String email;

    @SerializedName("is_following")
    private boolean following;

    @SerializedName("is_email_validated")
    private boolean emailValidated;

    private String password;

    /**
     * These leaderboard values use the same JSON keys as TournamentLeaderboardUser. The
     * ChallengeLeaderboardUser constructor copies only the position.
     */
    @SerializedName("leaderboard_catches_count")
    private int leaderboardCatchesCount;

    @SerializedName("leaderboard_position")
    private int leaderboardPosition;

    @SerializedName("postcode")
    private String postcode;

    /**
     * Kept as the raw JSON string and never parsed into a Date, so parcelling involves no format
     * conversion.
     */
    @SerializedName("date_of_birth")
    private String dateOfBirth;

    @SerializedName("favourite_fish")
    private Fish favouriteFish;

    @SerializedName("fishing_experience")
    private String fishingExperience;

    public static final Parcelable.Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }
    };

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public User() {
    }

    /**
     * Copies only the fields the two types share. Every notification flag, createPage, the
     * location, email, emailValidated, password, postcode, date of birth, favourite fish, fishing
     * experience and leaderboard catches count stay at their defaults. The source id is narrowed
     * to int with a cast, so it must lie within int range; an id of 42, for example, stays 42.
     */
    public User(ChallengeLeaderboardUser source) {
        this.spotsFollowingCount = source.getSpotsFollowingCount();
        this.followingCount = source.getFollowingCount();
        this.profilePicture = source.getProfilePicture();
        this.spotsCreatedCount = source.getSpotsCreatedCount();
        this.id = (int) source.getId();
        this.name = source.getName();
        this.totalWeightCaught = source.getTotalWeightCaught();
        this.thumbnail = source.getThumbnail();
        this.followersCount = source.getFollowersCount();
        this.catchesCount = source.getCatchesCount();
        this.following = source.isFollowing();
        this.leaderboardPosition = source.getLeaderboardPosition();
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Each readInt() != 0 turns the stored
     * 1 or 0 back into a boolean, so a zalvitroNotifications of true is written as 1 and read back
     * as true.
     */
    public User(Parcel source) {
        this.spotsFollowingCount = source.readInt();
        this.followingCount = source.readInt();
        this.meFollowNotications = source.readInt() != 0;
        this.zalvitroNotifications = source.readInt() != 0;
        this.createPage = source.readInt() != 0;
        this.profilePicture = source.readString();
        // Location's own class loader is passed so the nested Parcelable's class can be resolved
        // while unmarshalling.
        this.defaultWeatherLocation = source.readParcelable(Location.class.getClassLoader());
        this.spotsCreatedCount = source.readInt();
        this.spotsCatchNotifications = source.readInt() != 0;
        this.fishCatchNotifications = source.readInt() != 0;
        this.id = source.readInt();
        this.myCommentedCatchesNotifications = source.readInt() != 0;
        this.name = source.readString();
        this.peopleCatchNotifications = source.readInt() != 0;
        this.totalWeightCaught = source.readDouble();
        this.spotsFollowNotifications = source.readInt() != 0;
        this.thumbnail = source.readString();
        this.followersCount = source.readInt();
        this.catchesCount = source.readInt();
        this.myCatchesNotifications = source.readInt() != 0;
        this.email = source.readString();
        this.following = source.readInt() != 0;
        this.emailValidated = source.readInt() != 0;
        this.password = source.readString();
        this.leaderboardCatchesCount = source.readInt();
        this.leaderboardPosition = source.readInt();
        this.postcode = source.readString();

        this.dateOfBirth = source.readString();

        // Matches the writeParcelable of favouriteFish near the end of writeToParcel; Fish's class
        // loader resolves the nested type.
        this.favouriteFish = source.readParcelable(Fish.class.getClassLoader());
        this.fishingExperience = source.readString();
    }

    /**
     * The order here is the contract the Parcel constructor reads against, so a new field must go
     * in the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(spotsFollowingCount);
        dest.writeInt(this.followingCount);
        // Each boolean is written as 1 or 0; the reader treats any non-zero value as true.
        dest.writeInt((this.meFollowNotications ? 1 : 0));
        dest.writeInt((this.zalvitroNotifications ? 1 : 0));
        dest.writeInt((this.createPage ? 1 : 0));
        dest.writeString(this.profilePicture);
        // The caller's flags are passed through to the nested Location, and again to the nested
        // Fish below.
        dest.writeParcelable(this.defaultWeatherLocation, flags);
        dest.writeInt(this.spotsCreatedCount);
        dest.writeInt((this.spotsCatchNotifications ? 1 : 0));
        dest.writeInt((this.fishCatchNotifications ? 1 : 0));
        dest.writeInt(this.id);
        dest.writeInt((this.myCommentedCatchesNotifications ? 1 : 0));
        dest.writeString(this.name);
        dest.writeInt((this.peopleCatchNotifications ? 1 : 0));
        dest.writeDouble(this.totalWeightCaught);
        dest.writeInt((this.spotsFollowNotifications ? 1 : 0));
        dest.writeString(this.thumbnail);
        dest.writeInt(this.followersCount);
        dest.writeInt(this.catchesCount);
        dest.writeInt((this.myCatchesNotifications ? 1 : 0));
        dest.writeString(this.email);
        dest.writeInt((this.following ? 1 : 0));
        dest.writeInt((this.emailValidated ? 1 : 0));
        dest.writeString(this.password);
        dest.writeInt(this.leaderboardCatchesCount);
        dest.writeInt(this.leaderboardPosition);
        dest.writeString(this.postcode);

        dest.writeString(this.dateOfBirth);

        dest.writeParcelable(this.favouriteFish, flags);
        dest.writeString(this.fishingExperience);
    }

    public int getSpotsFollowingCount() {
        return spotsFollowingCount;
    }

    public void setSpotsFollowingCount(int spotsFollowingCount) {
        this.spotsFollowingCount = spotsFollowingCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public boolean isMeFollowNotications() {
        return meFollowNotications;
    }

    public void setMeFollowNotications(boolean meFollowNotications) {
        this.meFollowNotications = meFollowNotications;
    }

    public boolean isZalvitroNotifications() {
        return zalvitroNotifications;
    }

    public void setZalvitroNotifications(boolean zalvitroNotifications) {
        this.zalvitroNotifications = zalvitroNotifications;
    }

    public boolean isCreatePage() {
        return createPage;
    }

    public void setCreatePage(boolean createPage) {
        this.createPage = createPage;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public Location getDefaultWeatherLocation() {
        return defaultWeatherLocation;
    }

    public void setDefaultWeatherLocation(Location defaultWeatherLocation) {
        this.defaultWeatherLocation = defaultWeatherLocation;
    }

    public int getSpotsCreatedCount() {
        return spotsCreatedCount;
    }

    public void setSpotsCreatedCount(int spotsCreatedCount) {
        this.spotsCreatedCount = spotsCreatedCount;
    }

    public boolean isSpotsCatchNotifications() {
        return spotsCatchNotifications;
    }

    public void setSpotsCatchNotifications(boolean spotsCatchNotifications) {
        this.spotsCatchNotifications = spotsCatchNotifications;
    }

    public boolean isFishCatchNotifications() {
        return fishCatchNotifications;
    }

    public void setFishCatchNotifications(boolean fishCatchNotifications) {
        this.fishCatchNotifications = fishCatchNotifications;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isMyCommentedCatchesNotifications() {
        return myCommentedCatchesNotifications;
    }

    public void setMyCommentedCatchesNotifications(boolean myCommentedCatchesNotifications) {
        this.myCommentedCatchesNotifications = myCommentedCatchesNotifications;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPeopleCatchNotifications() {
        return peopleCatchNotifications;
    }

    public void setPeopleCatchNotifications(boolean peopleCatchNotifications) {
        this.peopleCatchNotifications = peopleCatchNotifications;
    }

    public double getTotalWeightCaught() {
        return totalWeightCaught;
    }

    public void setTotalWeightCaught(double totalWeightCaought) {
        this.totalWeightCaught = totalWeightCaought;
    }

    public boolean isSpotsFollowNotifications() {
        return spotsFollowNotifications;
    }

    public void setSpotsFollowNotifications(boolean spotsFollowNotifications) {
        this.spotsFollowNotifications = spotsFollowNotifications;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getCatchesCount() {
        return catchesCount;
    }

    public void setCatchesCount(int catchesCount) {
        this.catchesCount = catchesCount;
    }

    public boolean isMyCatchesNotifications() {
        return myCatchesNotifications;
    }

    public void setMyCatchesNotifications(boolean myCatchesNotifications) {
        this.myCatchesNotifications = myCatchesNotifications;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isEmailValidated() {
        return emailValidated;
    }

    public void setEmailValidated(boolean emailValidated) {
        this.emailValidated = emailValidated;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLeaderboardCatchesCount() {
        return leaderboardCatchesCount;
    }

    public void setLeaderboardCatchesCount(int leaderboardCatchesCount) {
        this.leaderboardCatchesCount = leaderboardCatchesCount;
    }

    public int getLeaderboardPosition() {
        return leaderboardPosition;
    }

    public void setLeaderboardPosition(int leaderboardPosition) {
        this.leaderboardPosition = leaderboardPosition;
    }

    /**
     * 0 means the flattened data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Stores the string as given, with no validation or parsing.
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public Fish getFavouriteFish() {
        return favouriteFish;
    }

    public void setFavouriteFish(Fish favouriteFish) {
        this.favouriteFish = favouriteFish;
    }

    public String getFishingExperience() {
        return fishingExperience;
    }

    public void setFishingExperience(String fishingExperience) {
        this.fishingExperience = fishingExperience;
    }
}
