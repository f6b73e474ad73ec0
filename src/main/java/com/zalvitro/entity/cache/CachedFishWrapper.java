/*
 * Wraps a Fish so that its field reads go to EntityCacheSession.getCached(fish) and its writes go
 * to EntityCacheSession.getCachedOrPut(fish). The wrapped fish itself keeps only the id. Building
 * from a Fish hands it to EntityCacheSession.update, while building from a Parcel only restores
 * the wrapped fish. Unlike the catch and spot wrappers, parceling writes the object returned by
 * getCached, not the wrapped fish.
 */
package com.zalvitro.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvitro.entity.Fish;

import java.util.ArrayList;

/**
 * Extending Fish lets the wrapper be used wherever a Fish is accepted; each overridden accessor
 * delegates instead of using inherited state.
 */
public class CachedFishWrapper extends Fish implements Parcelable {

    /**
     * The argument of every session call and the holder of the id.
     */
    private Fish fish;

    public CachedFishWrapper(Fish fish) {
        this.fish = fish;
        // Passes the fish to the session at construction; the Parcel constructor does not.
        EntityCacheSession.update(fish);
    }

    public CachedFishWrapper(Parcel in) {
        // Must read the one parcelable that writeToParcel writes, resolved with Fish's class
        // loader.
        fish = in.readParcelable(Fish.class.getClassLoader());
    }

    @Override
    public int getSpotCatchesCount() {
        // Every getter looks up by the wrapped fish with getCached; none reads this object's own
        // inherited fields.
        return EntityCacheSession.getCached(fish).getSpotCatchesCount();
    }

    @Override
    public void setSpotCatchesCount(int spotCatchesCount) {
        // Setters go through getCachedOrPut with the wrapped fish, so a write is aimed at what the
        // session returns rather than at the wrapped object.
        EntityCacheSession.getCachedOrPut(fish).setSpotCatchesCount(spotCatchesCount);
    }

    @Override
    public String getScientificName() {
        return EntityCacheSession.getCached(fish).getScientificName();
    }

    @Override
    public void setScientificName(String scientificName) {
        EntityCacheSession.getCachedOrPut(fish).setScientificName(scientificName);
    }

    @Override
    public boolean isFollowing() {
        return EntityCacheSession.getCached(fish).isFollowing();
    }

    @Override
    public void setFollowing(boolean following) {
        EntityCacheSession.getCachedOrPut(fish).setFollowing(following);
    }

    @Override
    public ArrayList<String> getImages() {
        return EntityCacheSession.getCached(fish).getImages();
    }

    @Override
    public void setImages(ArrayList<String> images) {
        EntityCacheSession.getCachedOrPut(fish).setImages(images);
    }

    @Override
    public int getId() {
        // The id is read from and written to the wrapped fish directly, never through the session.
        return fish.getId();
    }

    @Override
    public void setId(int id) {
        fish.setId(id);
    }

    @Override
    public String getNewName() {
        return EntityCacheSession.getCached(fish).getNewName();
    }

    @Override
    public void setNewName(String newName) {
        EntityCacheSession.getCachedOrPut(fish).setNewName(newName);
    }

    @Override
    public String getName() {
        return EntityCacheSession.getCached(fish).getName();
    }

    @Override
    public void setName(String name) {
        EntityCacheSession.getCachedOrPut(fish).setName(name);
    }

    @Override
    public double getBiggestCatch() {
        return EntityCacheSession.getCached(fish).getBiggestCatch();
    }

    @Override
    public void setBiggestCatch(double biggestCatch) {
        EntityCacheSession.getCachedOrPut(fish).setBiggestCatch(biggestCatch);
    }

    @Override
    public int getSpotsCount() {
        return EntityCacheSession.getCached(fish).getSpotsCount();
    }

    @Override
    public void setSpotsCount(int spotsCount) {
        EntityCacheSession.getCachedOrPut(fish).setSpotsCount(spotsCount);
    }

    @Override
    public int getFollowersCount() {
        return EntityCacheSession.getCached(fish).getFollowersCount();
    }

    @Override
    public void setFollowersCount(int followersCount) {
        EntityCacheSession.getCachedOrPut(fish).setFollowersCount(followersCount);
    }

    @Override
    public int getCatchesCount() {
        return EntityCacheSession.getCached(fish).getCatchesCount();
    }

    @Override
    public void setCatchesCount(int catchesCount) {
        EntityCacheSession.getCachedOrPut(fish).setCatchesCount(catchesCount);
    }

    @Override
    public double getHeaviestCatch() {
        return EntityCacheSession.getCached(fish).getHeaviestCatch();
    }

    @Override
    public void setHeaviestCatch(double heaviestCatch) {
        EntityCacheSession.getCachedOrPut(fish).setHeaviestCatch(heaviestCatch);
    }

    @Override
    public String getThumbnail() {
        return EntityCacheSession.getCached(fish).getThumbnail();
    }

    @Override
    public void setThumbnail(String thumbnail) {
        EntityCacheSession.getCachedOrPut(fish).setThumbnail(thumbnail);
    }

    @Override
    public double getTournamentMinLength() {
        return EntityCacheSession.getCached(fish).getTournamentMinLength();
    }

    @Override
    public void setTournamentMinLength(double tournamentMinLength) {
        EntityCacheSession.getCachedOrPut(fish).setTournamentMinLength(tournamentMinLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cached instance for the id is written, falling back to the wrapped fish when nothing
        // is cached, so values set through this wrapper are kept.
        dest.writeParcelable(EntityCacheSession.getCached(fish), flags);
    }

    public static final Parcelable.Creator<CachedFishWrapper> CREATOR = new Parcelable.Creator<CachedFishWrapper>() {
        @Override
        public CachedFishWrapper[] newArray(int size) {
            return new CachedFishWrapper[size];
        }

        @Override
        public CachedFishWrapper createFromParcel(Parcel source) {
            // Deserializes via the Parcel constructor, which reads back the written fish without
            // calling update.
            return new CachedFishWrapper(source);
        }
    };

}
