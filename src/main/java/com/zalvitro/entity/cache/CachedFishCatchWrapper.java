/*
 * Presents a FishCatch whose field reads go to EntityCacheSession.getCached(fishCatch) and whose
 * writes go to EntityCacheSession.getCachedOrPut(fishCatch), instead of to the wrapped object. The
 * public constructor hands the catch to EntityCacheSession.update before any accessor runs. The
 * Parcel constructor only restores the wrapped catch and makes no session call. Only the id is
 * read and written on the wrapped catch directly, and parceling stores that wrapped catch alone.
 */
package com.zalvitro.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvitro.entity.Bait;
import com.zalvitro.entity.ChallengeAchievements;
import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.entity.Weather;

import java.util.ArrayList;
import java.util.Date;

/**
 * Subclassing FishCatch lets the wrapper stand wherever a FishCatch is accepted, while the
 * overridden accessors below never touch the inherited state.
 */
public class CachedFishCatchWrapper extends FishCatch implements Parcelable {

    /**
     * The catch passed in or read from a Parcel; it is the argument to every EntityCacheSession
     * call and the direct holder of the id.
     */
    private FishCatch fishCatch;

    public CachedFishCatchWrapper(FishCatch fishCatch) {
        this.fishCatch = fishCatch;
        // Hands the catch to the session when the wrapper is built from an object; the Parcel
        // constructor below does not make this call.
        EntityCacheSession.update(fishCatch);
    }

    public CachedFishCatchWrapper(Parcel source) {
        // Reads back the single parcelable written by writeToParcel, using FishCatch's class
        // loader to resolve its creator.
        fishCatch = source.readParcelable(FishCatch.class.getClassLoader());
    }

    @Override
    public double getWeightInKg() {
        // Derived values such as this one are read through getCached, like the plain fields; the
        // wrapper has no setter for them.
        return EntityCacheSession.getCached(fishCatch).getWeightInKg();
    }

    @Override
    public double getLengthInMeters() {
        return EntityCacheSession.getCached(fishCatch).getLengthInMeters();
    }

    @Override
    public int getId() {
        // The id bypasses the session and is taken from the wrapped catch itself.
        return fishCatch.getId();
    }

    @Override
    public void setId(int id) {
        // Writes the id straight onto the wrapped object, which is also the argument of every
        // later session call.
        fishCatch.setId(id);
    }

    @Override
    public String getComment() {
        return EntityCacheSession.getCached(fishCatch).getComment();
    }

    @Override
    public void setComment(String comment) {
        // Setters differ from getters only in calling getCachedOrPut instead of getCached with the
        // same wrapped catch.
        EntityCacheSession.getCachedOrPut(fishCatch).setComment(comment);
    }

    @Override
    public int getRating() {
        return EntityCacheSession.getCached(fishCatch).getRating();
    }

    @Override
    public void setRating(int rating) {
        EntityCacheSession.getCachedOrPut(fishCatch).setRating(rating);
    }

    @Override
    public Bait getBait() {
        return EntityCacheSession.getCached(fishCatch).getBait();
    }

    @Override
    public void setBait(Bait bait) {
        EntityCacheSession.getCachedOrPut(fishCatch).setBait(bait);
    }

    @Override
    public double getWeight() {
        return EntityCacheSession.getCached(fishCatch).getWeight();
    }

    @Override
    public void setWeight(double weight) {
        EntityCacheSession.getCachedOrPut(fishCatch).setWeight(weight);
    }

    @Override
    public String getImage() {
        return EntityCacheSession.getCached(fishCatch).getImage();
    }

    @Override
    public void setImage(String image) {
        EntityCacheSession.getCachedOrPut(fishCatch).setImage(image);
    }

    @Override
    public Weather getWeather() {
        return EntityCacheSession.getCached(fishCatch).getWeather();
    }

    @Override
    public void setWeather(Weather weather) {
        EntityCacheSession.getCachedOrPut(fishCatch).setWeather(weather);
    }

    @Override
    public User getUser() {
        return EntityCacheSession.getCached(fishCatch).getUser();
    }

    @Override
    public void setUser(User user) {
        EntityCacheSession.getCachedOrPut(fishCatch).setUser(user);
    }

    @Override
    public ArrayList<Spot> getSpots() {
        return EntityCacheSession.getCached(fishCatch).getSpots();
    }

    @Override
    public void setSpots(ArrayList<Spot> spots) {
        EntityCacheSession.getCachedOrPut(fishCatch).setSpots(spots);
    }

    @Override
    public Date getDate() {
        return EntityCacheSession.getCached(fishCatch).getDate();
    }

    @Override
    public void setDate(Date date) {
        EntityCacheSession.getCachedOrPut(fishCatch).setDate(date);
    }

    @Override
    public double getLongitude() {
        return EntityCacheSession.getCached(fishCatch).getLongitude();
    }

    @Override
    public void setLongitude(double longitude) {
        EntityCacheSession.getCachedOrPut(fishCatch).setLongitude(longitude);
    }

    @Override
    public double getLatitude() {
        return EntityCacheSession.getCached(fishCatch).getLatitude();
    }

    @Override
    public void setLatitude(double latitude) {
        EntityCacheSession.getCachedOrPut(fishCatch).setLatitude(latitude);
    }

    @Override
    public double getLength() {
        return EntityCacheSession.getCached(fishCatch).getLength();
    }

    @Override
    public void setLength(double length) {
        EntityCacheSession.getCachedOrPut(fishCatch).setLength(length);
    }

    @Override
    public Fish getFish() {
        return EntityCacheSession.getCached(fishCatch).getFish();
    }

    @Override
    public void setFish(Fish fish) {
        EntityCacheSession.getCachedOrPut(fishCatch).setFish(fish);
    }

    @Override
    public String getThumbnail() {
        return EntityCacheSession.getCached(fishCatch).getThumbnail();
    }

    @Override
    public void setTournamentRank(int tournamentRank) {
        EntityCacheSession.getCachedOrPut(fishCatch).setTournamentRank(tournamentRank);
    }

    @Override
    public int getTournamentRank() {
        return EntityCacheSession.getCached(fishCatch).getTournamentRank();
    }

    @Override
    public void setThumbnail(String thumbnail) {
        EntityCacheSession.getCachedOrPut(fishCatch).setThumbnail(thumbnail);
    }

    @Override
    public ChallengeAchievements getChallengeAchievements() {
        return EntityCacheSession.getCached(fishCatch).getChallengeAchievements();
    }

    @Override
    public void setChallengeAchievements(ChallengeAchievements challengeAchievements) {
        EntityCacheSession.getCachedOrPut(fishCatch).setChallengeAchievements(challengeAchievements);
    }

    public FishCatch getFishCatch() {
        // Unlike the other accessors, this does not consult the session, so it returns the
        // instance given to the constructor or read from the Parcel.
        return fishCatch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the wrapped catch rather than the result of getCached; CachedFishWrapper instead
        // writes the cached instance.
        dest.writeParcelable(fishCatch, flags);
    }

    public static final Parcelable.Creator<CachedFishCatchWrapper> CREATOR = new Parcelable.Creator<CachedFishCatchWrapper>() {
        @Override
        public CachedFishCatchWrapper[] newArray(int size) {
            return new CachedFishCatchWrapper[size];
        }

        @Override
        public CachedFishCatchWrapper createFromParcel(Parcel source) {
            // Goes through the Parcel constructor, so no session update happens on the receiving
            // side.
            return new CachedFishCatchWrapper(source);
        }
    };

}
