/*
 * Holds one user's row in a challenge leaderboard, filled by Gson from the JSON keys named in the
 * @SerializedName annotations and passed between Android components as a Parcelable. writeToParcel
 * flattens the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must change together. The nested challenges list
 * travels through Challenge.CREATOR, so Challenge must itself be Parcelable. Apart from parceling,
 * the class is plain state with getters and setters.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChallengeLeaderboardUser implements Parcelable {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("profile_picture")
    private String profilePicture;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("catches_count")
    private int catchesCount;

    @SerializedName("followers_count")
    private int followersCount;

    /**
     * Stored exactly as the JSON number arrives; no unit conversion or rounding happens in this
     * class.
     */
    @SerializedName("total_weight_caught")
    private double totalWeightCaught;

    /**
     * Filled from is_following and parceled as a single byte, 1 for true and 0 for false.
     */
    @SerializedName("is_following")
    private boolean following;

    /**
     * Rank as sent in the JSON; nothing here recomputes it from pointsTotal or compares it with
     * other entries.
     */
    @SerializedName("leaderboard_position")
    private int leaderboardPosition;

    @SerializedName("following_count")
    private int followingCount;

    @SerializedName("spots_following_count")
    private int spotsFollowingCount;

    @SerializedName("spots_created_count")
    private int spotsCreatedCount;

    @SerializedName("points_total")
    private int pointsTotal;

    @SerializedName("challenges")
    private List<Challenge> challenges;

    /**
     * Rebuilds the object by reading each value in exactly the order writeToParcel wrote it.
     * Reading one value out of place shifts every later read; for example, swapping the readString
     * calls for name and profilePicture would silently exchange their values with no error.
     */
    protected ChallengeLeaderboardUser(Parcel in) {
        id = in.readLong();
        name = in.readString();
        profilePicture = in.readString();
        thumbnail = in.readString();
        catchesCount = in.readInt();
        followersCount = in.readInt();
        totalWeightCaught = in.readDouble();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        following = in.readByte() != 0;
        leaderboardPosition = in.readInt();
        followingCount = in.readInt();
        spotsFollowingCount = in.readInt();
        spotsCreatedCount = in.readInt();
        pointsTotal = in.readInt();
        // createTypedArrayList returns null when writeTypedList was given null, so a missing list
        // comes back as null rather than as an empty list.
        challenges = in.createTypedArrayList(Challenge.CREATOR);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getCatchesCount() {
        return catchesCount;
    }

    public void setCatchesCount(int catchesCount) {
        this.catchesCount = catchesCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public double getTotalWeightCaught() {
        return totalWeightCaught;
    }

    public void setTotalWeightCaught(double totalWeightCaught) {
        this.totalWeightCaught = totalWeightCaught;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getLeaderboardPosition() {
        return leaderboardPosition;
    }

    public void setLeaderboardPosition(int leaderboardPosition) {
        this.leaderboardPosition = leaderboardPosition;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getSpotsFollowingCount() {
        return spotsFollowingCount;
    }

    public void setSpotsFollowingCount(int spotsFollowingCount) {
        this.spotsFollowingCount = spotsFollowingCount;
    }

    public int getSpotsCreatedCount() {
        return spotsCreatedCount;
    }

    public void setSpotsCreatedCount(int spotsCreatedCount) {
        this.spotsCreatedCount = spotsCreatedCount;
    }

    public int getPointsTotal() {
        return pointsTotal;
    }

    public void setPointsTotal(int pointsTotal) {
        this.pointsTotal = pointsTotal;
    }

    public List<Challenge> getChallenges() {
        return challenges;
    }

    public void setChallenges(List<Challenge> challenges) {
        this.challenges = challenges;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(profilePicture);
        dest.writeString(thumbnail);
        dest.writeInt(catchesCount);
        dest.writeInt(followersCount);
        dest.writeDouble(totalWeightCaught);
        // The flag is stored as one byte and turned back into a boolean by the != 0 test in the
        // constructor.
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeInt(leaderboardPosition);
        dest.writeInt(followingCount);
        dest.writeInt(spotsFollowingCount);
        dest.writeInt(spotsCreatedCount);
        dest.writeInt(pointsTotal);
        // Each Challenge is written by its own writeToParcel; the constructor's
        // createTypedArrayList call with Challenge.CREATOR must stay its mirror.
        dest.writeTypedList(challenges);
    }

    /**
     * Android looks up this public static field by name to rebuild single instances and arrays of
     * them from a Parcel.
     */
    public static final Creator<ChallengeLeaderboardUser> CREATOR = new Creator<ChallengeLeaderboardUser>() {
        @Override
        public ChallengeLeaderboardUser createFromParcel(Parcel in) {
            return new ChallengeLeaderboardUser(in);
        }

        @Override
        public ChallengeLeaderboardUser[] newArray(int size) {
            return new ChallengeLeaderboardUser[size];
        }
    };

}
