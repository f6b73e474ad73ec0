/*
 * Wraps a Spot so that field reads use EntityCacheSession.getCached(spot) and writes use
 * getCachedOrPut(spot), while the id stays on the wrapped spot. The object constructor hands the
 * spot to EntityCacheSession.update, whereas the Parcel constructor only reads it back. Parceling
 * writes the wrapped spot itself, as the catch wrapper does and unlike the fish wrapper.
 */
package com.zalvitro.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;

public class CachedSpotWrapper extends Spot implements Parcelable {

    /**
     * The spot given at construction or read from a Parcel; passed as the argument to each session
     * call.
     */
    private Spot spot;

    public CachedSpotWrapper(Spot spot) {
        this.spot = spot;
        // Only this constructor updates the session; one rebuilt from a Parcel skips it.
        EntityCacheSession.update(spot);
    }

    public CachedSpotWrapper(Parcel in) {
        // Reads the single parcelable written by writeToParcel, using Spot's class loader.
        spot = in.readParcelable(Spot.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the wrapped spot rather than the result of getCached.
        dest.writeParcelable(spot, flags);
    }

    public static final Parcelable.Creator<CachedSpotWrapper> CREATOR = new Parcelable.Creator<CachedSpotWrapper>() {
        @Override
        public CachedSpotWrapper[] newArray(int size) {
            return new CachedSpotWrapper[size];
        }

        @Override
        public CachedSpotWrapper createFromParcel(Parcel source) {
            return new CachedSpotWrapper(source);
        }
    };

    @Override
    public int getId() {
        // The id bypasses the session in both directions and lives on the wrapped spot.
        return spot.getId();
    }

    @Override
    public void setId(int id) {
        spot.setId(id);
    }

    @Override
    public int getCatchesCount() {
        // Getters read via getCached and setters write via getCachedOrPut, both with the wrapped
        // spot as argument.
        return EntityCacheSession.getCached(spot).getCatchesCount();
    }

    @Override
    public void setCatchesCount(int catchesCount) {
        EntityCacheSession.getCachedOrPut(spot).setCatchesCount(catchesCount);
    }

    @Override
    public String getComment() {
        return EntityCacheSession.getCached(spot).getComment();
    }

    @Override
    public void setComment(String comment) {
        EntityCacheSession.getCachedOrPut(spot).setComment(comment);
    }

    @Override
    public int getFollowersCount() {
        return EntityCacheSession.getCached(spot).getFollowersCount();
    }

    @Override
    public void setFollowersCount(int followersCount) {
        EntityCacheSession.getCachedOrPut(spot).setFollowersCount(followersCount);
    }

    @Override
    public String getImage() {
        return EntityCacheSession.getCached(spot).getImage();
    }

    @Override
    public void setImage(String image) {
        EntityCacheSession.getCachedOrPut(spot).setImage(image);
    }

    @Override
    public boolean isFollowing() {
        return EntityCacheSession.getCached(spot).isFollowing();
    }

    @Override
    public void setFollowing(boolean following) {
        EntityCacheSession.getCachedOrPut(spot).setFollowing(following);
    }

    @Override
    public double getLatitude() {
        return EntityCacheSession.getCached(spot).getLatitude();
    }

    @Override
    public void setLatitude(double latitude) {
        EntityCacheSession.getCachedOrPut(spot).setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return EntityCacheSession.getCached(spot).getLongitude();
    }

    @Override
    public void setLongitude(double longitude) {
        EntityCacheSession.getCachedOrPut(spot).setLongitude(longitude);
    }

    @Override
    public String getName() {
        return EntityCacheSession.getCached(spot).getName();
    }

    @Override
    public void setName(String name) {
        EntityCacheSession.getCachedOrPut(spot).setName(name);
    }

    @Override
    public String getThumbnail() {
        return EntityCacheSession.getCached(spot).getThumbnail();
    }

    @Override
    public void setThumbnail(String thumbnail) {
        EntityCacheSession.getCachedOrPut(spot).setThumbnail(thumbnail);
    }

    @Override
    public User getUser() {
        return EntityCacheSession.getCached(spot).getUser();
    }

    @Override
    public void setUser(User user) {
        EntityCacheSession.getCachedOrPut(spot).setUser(user);
    }

    public Spot getSpot() {
        // Returns the wrapped spot without consulting the session.
        return spot;
    }
}
