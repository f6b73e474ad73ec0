/*
 * Keeps static caches of users, catches, spots and fish keyed by their int ids, so that separate
 * objects for one id can share one stored instance, plus a lazily loaded current user. add always
 * stores, update stores only over an existing key, getCachedOrPut stores only when the slot holds
 * no value, and getCached returns the stored instance or else the argument itself. Catches and
 * spots can be marked removed by storing null under their id; the invalidate methods then drop
 * such items from collections and adapters, and getCached throws for them.
 */
package com.zalvitro.entity.cache;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ArrayAdapter;

import com.zalvitro.entity.Fish;
import com.zalvitro.entity.FishCatch;
import com.zalvitro.entity.Spot;
import com.zalvitro.entity.User;
import com.zalvitro.util.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Collection;

public class EntityCacheSession {
	
	private static SparseArray<User> userCache = new SparseArray<User>();
	private static SparseArray<FishCatch> fishCatchCache = new SparseArray<FishCatch>();
	private static SparseArray<Fish> fishCache = new SparseArray<Fish>();
	private static SparseArray<Spot> spotCache = new SparseArray<Spot>();
	
	private static User currentUser;
	
	private EntityCacheSession() {
		
	}
	
	public static void add(User user) {
		userCache.put(user.getId(), user);
	}

	public static void add(FishCatch fishcatch) {
		fishCatchCache.put(fishcatch.getId(), fishcatch);
	}

	public static void add(Spot spot) {
		spotCache.put(spot.getId(), spot);
	}

	public static void add(Fish fish) {
		fishCache.put(fish.getId(), fish);
	}

	public static void remove(FishCatch fishCatch) {
		// We put null to know that item was removed but just not in cache
		fishCatchCache.put(fishCatch.getId(), null);
	}
	
	public static void remove(Spot spot) {
		// We put null to know that item was removed but just not in cache
		spotCache.put(spot.getId(), null);
	}
	
	public static boolean isRemoved(FishCatch fishCatch) {
		// True only for a key that is present with a null value; an id never seen gives false
		// because indexOfKey is negative.
		return fishCatchCache.indexOfKey(fishCatch.getId()) >= 0 && fishCatchCache.get(fishCatch.getId()) == null;
	}
	
	public static boolean isRemoved(Spot spot) {
		return spotCache.indexOfKey(spot.getId()) >= 0 && spotCache.get(spot.getId()) == null;
	}
	
	public static void invalidateFishCatches(Collection<FishCatch> fishCatches) {
		// Matches are gathered first and removed after the loop, since removing from a standard
		// collection while the for-each iterates it throws ConcurrentModificationException.
		Collection<FishCatch> toRemove = new ArrayList<FishCatch>();
		for (FishCatch fishCatch : fishCatches) {
			if (isRemoved(fishCatch))
				toRemove.add(fishCatch);
		}
		
		if (toRemove.size() > 0)
			fishCatches.removeAll(toRemove);
	}
	
	public static void invalidateFishCatches(ArrayAdapter<FishCatch> fishCatches) {
		// Notification is paused so each remove does not refresh the view; the single
		// notifyDataSetChanged at the end refreshes once and turns automatic notification back on
		// for ArrayAdapter.
		fishCatches.setNotifyOnChange(false);
		// i advances only when the item stays, because a removal shifts later items down. Example:
		// for [a, b, c] with b removed, i=0 keeps a, i=1 removes b, and c, now at index 1, is
		// checked next.
		for (int i = 0; i < fishCatches.getCount();) {
			FishCatch f = fishCatches.getItem(i);
			if (isRemoved(f))
				fishCatches.remove(f);
			else
				i++;
		}
		fishCatches.notifyDataSetChanged();
	}
	
	public static void invalidateSpots(Collection<Spot> spots) {
		Collection<Spot> toRemove = new ArrayList<Spot>();
		for (Spot spot : spots) {
			if (isRemoved(spot))
				toRemove.add(spot);
		}
		
		if (toRemove.size() > 0)
			spots.removeAll(toRemove);
	}
	
	public static void invalidateSpots(ArrayAdapter<Spot> spots) {
		spots.setNotifyOnChange(false);
		for (int i = 0; i < spots.getCount();) {
			Spot f = spots.getItem(i);
			if (isRemoved(f))
				spots.remove(f);
			else
				i++;
		}
		spots.notifyDataSetChanged();
	}

	public static User getCached(User user) {
		User cached = userCache.get(user.getId());
		return cached == null ? user : cached;
	}

	public static FishCatch getCached(FishCatch fishCatch) {
		FishCatch cached = fishCatchCache.get(fishCatch.getId());
		if (cached == null)
		{
			// A null value under a present key is a removal marker, so this throws rather than
			// return the argument; an id with no key at all returns the argument.
			if (fishCatchCache.indexOfKey(fishCatch.getId()) >= 0) {
				throw new IllegalStateException("Accessing removed item.");
			}
		}
		return cached == null ? fishCatch : cached;
	}
	
	public static Spot getCached(Spot spot) {
		Spot cached = spotCache.get(spot.getId());
		if (cached == null)
		{
			if (spotCache.indexOfKey(spot.getId()) >= 0) {
				throw new IllegalStateException("Accessing removed item.");
			}
		}
		return cached == null ? spot : cached;
	}
	
	public static Fish getCached(Fish fish) {
		Fish cached = fishCache.get(fish.getId());
		return cached == null ? fish : cached;
	}

	public static User getCachedOrPut(User user) {
		User cached = userCache.get(user.getId());
		if (cached == null) {
			cached = user;
			add(user);
		}
		return cached;
	}

	public static FishCatch getCachedOrPut(FishCatch fishCatch) {
		// A removal marker also reads as null here, so this call overwrites it and the catch no
		// longer counts as removed.
		FishCatch cached = fishCatchCache.get(fishCatch.getId());
		if (cached == null) {
			cached = fishCatch;
			add(fishCatch);
		}
		return cached;
	}
	
	public static Spot getCachedOrPut(Spot spot) {
		Spot cached = spotCache.get(spot.getId());
		if (cached == null) {
			cached = spot;
			add(spot);
		}
		return cached;
	}

	public static Fish getCachedOrPut(Fish fish) {
		Fish cached = fishCache.get(fish.getId());
		if (cached == null) {
			cached = fish;
			add(fish);
		}
		return cached;
	}

	public static void update(User user) {
		if (userCache.indexOfKey(user.getId()) >= 0)
			userCache.put(user.getId(), user);
	}

	public static void update(FishCatch fishCatch) {
		if (fishCatchCache.indexOfKey(fishCatch.getId()) >= 0)
			fishCatchCache.put(fishCatch.getId(), fishCatch);
	}
	
	public static void update(Spot spot) {
		if (spotCache.indexOfKey(spot.getId()) >= 0)
			spotCache.put(spot.getId(), spot);
	}

	public static void update(Fish fish) {
		if (fishCache.indexOfKey(fish.getId()) >= 0)
			fishCache.put(fish.getId(), fish);
	}

	public static void forceUpdate(FishCatch fishCatch) {
		if (fishCatch != null) {
			// The wrapper is unwrapped so the cache holds the wrapped catch and not the wrapper;
			// the put is unconditional and also overwrites a removal marker.
			if (fishCatch instanceof CachedFishCatchWrapper) {
				fishCatch = ((CachedFishCatchWrapper) fishCatch).getFishCatch();
			}
			fishCatchCache.put(fishCatch.getId(), fishCatch);
		}
	}
	
	public static void forceUpdate(Spot spot) {
		if (spot != null) {
			if (spot instanceof CachedSpotWrapper) {
				spot = ((CachedSpotWrapper) spot).getSpot();
			}
			spotCache.put(spot.getId(), spot);
		}
	}
	
	public static void clear() {
		// The fish cache and currentUser are left as they are.
		userCache.clear();
		fishCatchCache.clear();
		spotCache.clear();
	}

	public static User getCurrentUser(Context c) {
		// Loaded once from saved preferences and wrapped; when nothing is saved it stays null and
		// the load is tried again on the next call.
		if (currentUser == null) {
			User usr = SharedPreferenceHelper.getUser(c);
			if (usr != null) {
				currentUser = new CachedUserWrapper(usr);
			}
		}
		
		return currentUser;
	}

	public static boolean isCurrentUser(Context context, User fishCatchUser) {
		// Expects a current user to be available, since its id is read without a null check; a
		// null fishCatchUser gives false before that lookup.
		return fishCatchUser != null && EntityCacheSession.getCurrentUser(context).getId() == fishCatchUser.getId();
	}

	public static void updateCurrentUser(Context c, User usr) {
		// Building the wrapper also runs its update, refreshing any cache entry under this id
		// before the user is saved and becomes currentUser.
		if (!(usr instanceof CachedUserWrapper)) {
			usr = new CachedUserWrapper(usr);
		}
		SharedPreferenceHelper.saveUser(c, usr);
		EntityCacheSession.currentUser = usr;
	}
	
}
