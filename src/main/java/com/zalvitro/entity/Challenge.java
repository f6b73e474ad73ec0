/*
 * Holds one challenge as Gson reads it from the server's JSON and passes it between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so adding or reordering a field means changing both together. Dates
 * travel as epoch milliseconds with 0 standing for null, booleans travel as ints, and the nested
 * Round goes through its own Parcelable form. Lists are written with writeList and read back with
 * readArrayList.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Challenge implements Parcelable
{
    public static final String TYPE_EARLY_BIRD = "early_bird";

    public static final String TYPE_MULTI_SPECIES = "multi_species_test";

    public static final String TYPE_LONGEST_AGGREGATE = "longest_aggregate_species_length";

    public static final String TYPE_LONGEST_FISH = "longest_fish";

    public static final String PRIZE_GOLD = "gold";

    public static final String PRIZE_SILVER = "silver";

    public static final String PRIZE_BRONZE = "bronze";


    @SerializedName("id")
    private int id;

    @SerializedName("number")
    private int number;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("gold")
    private String gold;

    @SerializedName("silver")
    private String silver;

    @SerializedName("bronze")
    private String bronze;

    @SerializedName("photo_rules")
    private ArrayList<String> photoRules;

    @SerializedName("allowable_fish")
    private ArrayList<Fish> allowableFish;

    @SerializedName("recommended_gear")
    private ArrayList<Gear> recommendedGer;

    @SerializedName("user_prize")
    private String userPrize;

    /**
     * Gson parses start_date into a Date; across a Parcel it travels as epoch milliseconds, with 0
     * meaning null.
     */
    @SerializedName("start_date")
    private Date startDate;

    @SerializedName("end_date")
    private Date endDate;

    @SerializedName("is_in_play")
    private boolean isInPlay;

    @SerializedName("is_future")
    private boolean isFuture;

    @SerializedName("catches")
    private ArrayList<FishCatch> catches;

    @SerializedName("measurement_note")
    private String measurementNote;

    /**
     * Written with writeParcelable, so Round must implement Parcelable; a null round is written
     * and read back as null.
     */
    @SerializedName("round")
    private Round round;

    @SerializedName("achievements_description")
    private String achievementsDescription;


    //
    // Lifecycle
    //


    /** Creator required by the Parcelable interface.  Generates instances of this Parcelable class from a Parcel. */
    public static final Parcelable.Creator<Challenge> CREATOR = new Parcelable.Creator<Challenge>()
    {
        // Delegates to the Parcel constructor below; arrays from newArray start with every slot
        // null.
        public Challenge createFromParcel(Parcel in)
        {
            return new Challenge(in);
        }

        public Challenge[] newArray(int size)
        {
            return new Challenge[size];
        }
    };

    /** Constructor to initialize the instance from a Parcel. */
    protected Challenge(Parcel in)
    {
        // Reads must follow writeToParcel field for field; reading one value out of order shifts
        // every later value into the wrong field.
        id = in.readInt();
        number = in.readInt();
        name = in.readString();
        type = in.readString();
        gold = in.readString();
        silver = in.readString();
        bronze = in.readString();

        // Each list is rebuilt from what writeList stored; a list written as null comes back null,
        // and the class loader only resolves the element classes.
        photoRules = in.readArrayList(String.class.getClassLoader());
        allowableFish = in.readArrayList(FishProfileInfo.class.getClassLoader());
        recommendedGer = in.readArrayList(Gear.class.getClassLoader());

        userPrize = in.readString();

        long startTime = in.readLong();
        // 0 marks a date that was null when written, so a Date exactly at the epoch would also
        // come back as null.
        startDate = startTime == 0 ? null : new Date(startTime);

        long endTime = in.readLong();
        endDate = endTime == 0 ? null : new Date(endTime);

        // Flags are stored as ints; any nonzero value reads as true, though writeToParcel only
        // writes 1 or 0.
        isInPlay = in.readInt() != 0;
        isFuture = in.readInt() != 0;

        catches = in.readArrayList(FishCatch.class.getClassLoader());

        measurementNote = in.readString();

        // readParcelable returns null when null was written, which keeps a missing round missing.
        round = in.readParcelable(Round.class.getClassLoader());

        achievementsDescription = in.readString();
    }


    //
    // Gets and Sets
    //


    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getGold()
    {
        return gold;
    }

    public void setGold(String gold)
    {
        this.gold = gold;
    }

    public String getSilver()
    {
        return silver;
    }

    public void setSilver(String silver)
    {
        this.silver = silver;
    }

    public String getBronze()
    {
        return bronze;
    }

    public void setBronze(String bronze)
    {
        this.bronze = bronze;
    }

    public ArrayList<String> getPhotoRules()
    {
        return photoRules;
    }

    public void setPhotoRules(ArrayList<String> photoRules)
    {
        this.photoRules = photoRules;
    }

    public ArrayList<Fish> getAllowableFish()
    {
        return allowableFish;
    }

    public void setAllowableFish(ArrayList<Fish> allowableFish)
    {
        this.allowableFish = allowableFish;
    }

    public ArrayList<Gear> getRecommendedGer()
    {
        return recommendedGer;
    }

    public void setRecommendedGer(ArrayList<Gear> recommendedGer)
    {
        this.recommendedGer = recommendedGer;
    }

    public String getUserPrize()
    {
        return userPrize;
    }

    public void setUserPrize(String userPrize)
    {
        this.userPrize = userPrize;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public boolean isInPlay()
    {
        return isInPlay;
    }

    public void setIsInPlay(boolean isInPlay)
    {
        this.isInPlay = isInPlay;
    }

    public boolean isFuture()
    {
        return isFuture;
    }

    public void setIsFuture(boolean isFuture)
    {
        this.isFuture = isFuture;
    }

    public ArrayList<FishCatch> getCatches()
    {
        return catches;
    }

    public void setCatches(ArrayList<FishCatch> catches)
    {
        this.catches = catches;
    }

    public String getMeasurementNote()
    {
        return measurementNote;
    }

    public void setMeasurementNote(String measurementNote)
    {
        this.measurementNote = measurementNote;
    }

    public Round getRound()
    {
        return round;
    }

    public void setRound(Round round)
    {
        this.round = round;
    }

    public String getAchievementsDescription()
    {
        return achievementsDescription;
    }

    public void setAchievementsDescription(String achievementsDescription)
    {
        this.achievementsDescription = achievementsDescription;
    }


    //
    // Parcelable methods
    //


    @Override
    public int describeContents()
    {
        // 0 says the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is the contract with the Parcel constructor: two ints, five strings,
        // three lists, the prize, two dates, two flags, the catches, the note, the round and the
        // description.
        dest.writeInt(id);
        dest.writeInt(number);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(gold);
        dest.writeString(silver);
        dest.writeString(bronze);

        // writeList writes each element by its runtime type, so elements must be values Parcel can
        // write or the call throws at runtime.
        dest.writeList(photoRules);
        dest.writeList(allowableFish);
        dest.writeList(recommendedGer);

        dest.writeString(userPrize);
        // A null date becomes 0; a start of 86400000 ms is written as that number and read back as
        // an equal Date.
        dest.writeLong(startDate == null ? 0 : startDate.getTime());
        dest.writeLong(endDate == null ? 0 : endDate.getTime());

        dest.writeInt(isInPlay ? 1 : 0);
        dest.writeInt(isFuture ? 1 : 0);

        dest.writeList(catches);

        dest.writeString(measurementNote);

        // flags are passed on so Round writes itself under the same parcel flags.
        dest.writeParcelable(round, flags);

        dest.writeString(achievementsDescription);
    }
}
