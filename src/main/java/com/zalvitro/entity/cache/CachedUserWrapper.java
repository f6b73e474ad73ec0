/*
 * Presents a User whose reads and writes go through the shared per-id user cache in
 * EntityCacheSession, so every holder of the same id sees the same values. Getters call getCached,
 * which returns the instance stored under the wrapped user's id or, when none is stored, the
 * wrapped user itself. Setters call getCachedOrPut, which first stores the wrapped user under its
 * id if that slot is empty and then changes the stored instance. Only the id is read and written
 * on the wrapped user directly, because it is the cache key. Parcelling writes the cached instance
 * and reads it back into a new wrapper without touching the cache.
 */
package com.zalvitro.entity.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvitro.entity.Fish;
import com.zalvitro.entity.Location;
import com.zalvitro.entity.User;

public class CachedUserWrapper extends User {
	
	/**
	 * Supplies the id used as the cache key and is the fallback for reads when nothing is cached
	 * under that id; after a setter runs on an empty slot it is also the cached instance itself.
	 */
	private User user;

	public CachedUserWrapper(User user) {
		this.user = user;
		
		// update replaces the cache entry only when this id already has one, so wrapping a fresh
		// copy refreshes what other holders read, while wrapping an uncached user leaves the cache
		// empty until a setter runs.
		EntityCacheSession.update(user);
	}
	
	public User getUser() {
		return user;
	}

	public static final Parcelable.Creator<CachedUserWrapper> CREATOR = new Creator<CachedUserWrapper>() {
		@Override
		public CachedUserWrapper[] newArray(int size) {
			return new CachedUserWrapper[size];
		}
		
		@Override
		public CachedUserWrapper createFromParcel(Parcel source) {
			return new CachedUserWrapper(source);
		}
	};
	
	/**
	 * Does not call update, so building from a parcel leaves the cache untouched; the user read
	 * here is the instance writeToParcel found in the cache at that time.
	 */
	public CachedUserWrapper(Parcel source) {
		user = source.readParcelable(User.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The cached instance for the id is written, falling back to the wrapped user when nothing
		// is cached, so values set through this wrapper are kept.
		dest.writeParcelable(EntityCacheSession.getCached(user), flags);
	}

	@Override
	public int getSpotsFollowingCount() {
		// Example: wrap user B with id 7 while the cache is empty, and this reads B; once another
		// User with id 7 is stored through EntityCacheSession.add, this getter and every similar
		// one below read that instance instead.
		return EntityCacheSession.getCached(user).getSpotsFollowingCount();
	}

	@Override
	public int getFollowingCount() {
		return EntityCacheSession.getCached(user).getFollowingCount();
	}

	@Override
	public boolean isMeFollowNotications() {
		return EntityCacheSession.getCached(user).isMeFollowNotications();
	}

	@Override
	public boolean isZalvitroNotifications() {
		return EntityCacheSession.getCached(user).isZalvitroNotifications();
	}

	@Override
	public boolean isCreatePage() {
		return EntityCacheSession.getCached(user).isCreatePage();
	}

	@Override
	public String getProfilePicture() {
		return EntityCacheSession.getCached(user).getProfilePicture();
	}

	@Override
	public Location getDefaultWeatherLocation() {
		return EntityCacheSession.getCached(user).getDefaultWeatherLocation();
	}

	@Override
	public int getSpotsCreatedCount() {
		return EntityCacheSession.getCached(user).getSpotsCreatedCount();
	}

	@Override
	public boolean isSpotsCatchNotifications() {
		return EntityCacheSession.getCached(user).isSpotsCatchNotifications();
	}

	@Override
	public boolean isFishCatchNotifications() {
		return EntityCacheSession.getCached(user).isFishCatchNotifications();
	}

	@Override
	public int getId() {
		// Read from the wrapped user and never from the cache, because every lookup in this class
		// is keyed by this value.
		return user.getId();
	}

	@Override
	public boolean isMyCommentedCatchesNotifications() {
		return EntityCacheSession.getCached(user).isMyCommentedCatchesNotifications();
	}

	@Override
	public String getName() {
		return EntityCacheSession.getCached(user).getName();
	}

	@Override
	public boolean isPeopleCatchNotifications() {
		return EntityCacheSession.getCached(user).isPeopleCatchNotifications();
	}

	@Override
	public double getTotalWeightCaught() {
		return EntityCacheSession.getCached(user).getTotalWeightCaught();
	}

	@Override
	public boolean isSpotsFollowNotifications() {
		return EntityCacheSession.getCached(user).isSpotsFollowNotifications();
	}

	@Override
	public String getThumbnail() {
		return EntityCacheSession.getCached(user).getThumbnail();
	}

	@Override
	public int getFollowersCount() {
		return EntityCacheSession.getCached(user).getFollowersCount();
	}

	@Override
	public int getCatchesCount() {
		return EntityCacheSession.getCached(user).getCatchesCount();
	}

	@Override
	public boolean isMyCatchesNotifications() {
		return EntityCacheSession.getCached(user).isMyCatchesNotifications();
	}

	@Override
	public String getEmail() {
		return EntityCacheSession.getCached(user).getEmail();
	}

	@Override
	public boolean isFollowing() {
		return EntityCacheSession.getCached(user).isFollowing();
	}

	@Override
	public boolean isEmailValidated() {
		return EntityCacheSession.getCached(user).isEmailValidated();
	}

	@Override
	public String getPassword() {
		return EntityCacheSession.getCached(user).getPassword();
	}

	@Override
	public int getLeaderboardCatchesCount() {
		return EntityCacheSession.getCached(user).getLeaderboardCatchesCount();
	}

	@Override
	public int getLeaderboardPosition() {
		return EntityCacheSession.getCached(user).getLeaderboardPosition();
	}

	@Override
	public Fish getFavouriteFish() {
		// Unlike the other getters this read uses getCachedOrPut, so calling it on an empty slot
		// stores the wrapped user under its id.
		return EntityCacheSession.getCachedOrPut(user).getFavouriteFish();
	}

	@Override
	public void setSpotsFollowingCount(int spotsFollowingCount) {
		// Setters change whichever instance sits in the cache. Example: the cache holds A with id
		// 7 and this wraps B with id 7; setSpotsFollowingCount(3) sets A to 3, the getter then
		// returns 3, and B keeps its old value, which reads return again once
		// EntityCacheSession.clear empties the user cache.
		EntityCacheSession.getCachedOrPut(user).setSpotsFollowingCount(spotsFollowingCount);
	}

	@Override
	public void setFollowingCount(int followingCount) {
		EntityCacheSession.getCachedOrPut(user).setFollowingCount(followingCount);
	}

	@Override
	public void setMeFollowNotications(boolean meFollowNotications) {
		EntityCacheSession.getCachedOrPut(user).setMeFollowNotications(meFollowNotications);
	}

	@Override
	public void setZalvitroNotifications(boolean zalvitroNotifications) {
		EntityCacheSession.getCachedOrPut(user).setZalvitroNotifications(zalvitroNotifications);
	}

	@Override
	public void setCreatePage(boolean createPage) {
		EntityCacheSession.getCachedOrPut(user).setCreatePage(createPage);
	}

	@Override
	public void setProfilePicture(String profilePicture) {
		EntityCacheSession.getCachedOrPut(user).setProfilePicture(profilePicture);
	}

	@Override
	public void setDefaultWeatherLocation(Location defaultWeatherLocation) {
		EntityCacheSession.getCachedOrPut(user).setDefaultWeatherLocation(defaultWeatherLocation);
	}

	@Override
	public void setSpotsCreatedCount(int spotsCreatedCount) {
		EntityCacheSession.getCachedOrPut(user).setSpotsCreatedCount(spotsCreatedCount);
	}

	@Override
	public void setSpotsCatchNotifications(boolean spotsCatchNotifications) {
		EntityCacheSession.getCachedOrPut(user).setSpotsCatchNotifications(spotsCatchNotifications);
	}

	@Override
	public void setFishCatchNotifications(boolean fishCatchNotifications) {
		EntityCacheSession.getCachedOrPut(user).setFishCatchNotifications(fishCatchNotifications);
	}

	@Override
	public void setId(int id) {
		// Changing the id moves all later lookups to the new key; the entry stored under the old
		// id is left in place and is no longer reached through this wrapper.
		user.setId(id);
	}

	@Override
	public void setMyCommentedCatchesNotifications(boolean myCommentedCatchesNotifications) {
		EntityCacheSession.getCachedOrPut(user).setMyCommentedCatchesNotifications(myCommentedCatchesNotifications);
	}

	@Override
	public void setName(String name) {
		EntityCacheSession.getCachedOrPut(user).setName(name);
	}

	@Override
	public void setPeopleCatchNotifications(boolean peopleCatchNotifications) {
		EntityCacheSession.getCachedOrPut(user).setPeopleCatchNotifications(peopleCatchNotifications);
	}

	@Override
	public void setTotalWeightCaught(double totalWeightCaought) {
		EntityCacheSession.getCachedOrPut(user).setTotalWeightCaught(totalWeightCaought);
	}

	@Override
	public void setSpotsFollowNotifications(boolean spotsFollowNotifications) {
		EntityCacheSession.getCachedOrPut(user).setSpotsFollowNotifications(spotsFollowNotifications);
	}

	@Override
	public void setThumbnail(String thumbnail) {
		EntityCacheSession.getCachedOrPut(user).setThumbnail(thumbnail);
	}

	@Override
	public void setFollowersCount(int followersCount) {
		EntityCacheSession.getCachedOrPut(user).setFollowersCount(followersCount);
	}

	@Override
	public void setCatchesCount(int catchesCount) {
		EntityCacheSession.getCachedOrPut(user).setCatchesCount(catchesCount);
	}

	@Override
	public void setMyCatchesNotifications(boolean myCatchesNotifications) {
		EntityCacheSession.getCachedOrPut(user).setMyCatchesNotifications(myCatchesNotifications);
	}

	@Override
	public void setEmail(String email) {
		EntityCacheSession.getCachedOrPut(user).setEmail(email);
	}

	@Override
	public void setFollowing(boolean following) {
		EntityCacheSession.getCachedOrPut(user).setFollowing(following);
	}

	@Override
	public void setEmailValidated(boolean emailValidated) {
		EntityCacheSession.getCachedOrPut(user).setEmailValidated(emailValidated);
	}

	@Override
	public void setPassword(String password) {
		EntityCacheSession.getCachedOrPut(user).setPassword(password);
	}

	@Override
	public void setLeaderboardCatchesCount(int leaderboardCatchesCount) {
		EntityCacheSession.getCachedOrPut(user).setLeaderboardCatchesCount(leaderboardCatchesCount);
	}

	@Override
	public void setLeaderboardPosition(int leaderboardPosition) {
		EntityCacheSession.getCachedOrPut(user).setLeaderboardPosition(leaderboardPosition);
	}

	@Override
	public void setFavouriteFish(Fish favouriteFish) {
		EntityCacheSession.getCachedOrPut(user).setFavouriteFish(favouriteFish);
	}

	
}
