/*
 * Holds one forecast day that Gson fills from JSON keys such as maxtempC and hourly, and carries
 * it between Android components as a Parcel. The Parcel constructor and writeToParcel are a pair,
 * and they must handle the same fields in the same order: four temperature ints, the moon phase
 * string, the date as epoch milliseconds, the astronomy list, then the hourly list. CREATOR passes
 * the Parcel to that constructor. A new field therefore has to go at the same position in both
 * methods.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ForecastWeather implements Parcelable{
    /**
     * The daily high and low are stored in both Fahrenheit and Celsius as separate ints. Nothing
     * here converts between the units, so each pair comes straight from the JSON.
     */
    @SerializedName("maxtempF")
    private int maxTempF;

    @SerializedName("mintempF")
    private int minTempF;

    @SerializedName("maxtempC")
    private int maxTempC;

    @SerializedName("mintempC")
    private int minTempC;

    @SerializedName("moonphase_data")
    private String moonPhase;

    /**
     * Gson decodes this with whatever date format its instance is configured with. writeToParcel
     * needs it to be non-null.
     */
    @SerializedName("date")
    private Date date;

    @SerializedName("astronomy")
    private List<WeatherAstronomy> astronomies;

    @SerializedName("hourly")
    private List<Weather> hourly;


    public ForecastWeather() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A Parcel stores no field names,
     * so one mismatch shifts every later value.
     */
    public ForecastWeather(Parcel source){
        this.maxTempF = source.readInt();
        this.minTempF = source.readInt();
        this.maxTempC = source.readInt();
        this.minTempC = source.readInt();
        this.moonPhase = source.readString();
        // The long is the getTime() value written in writeToParcel, so the Date round-trips to the
        // millisecond.
        this.date = new Date(source.readLong());
        // readTypedList fills an existing list, so an empty one is created first. Each element is
        // rebuilt by its own type's CREATOR.
        this.astronomies = new ArrayList<>();
        source.readTypedList(this.astronomies, WeatherAstronomy.CREATOR);
        this.hourly = new ArrayList<>();
        source.readTypedList(this.hourly, Weather.CREATOR);
    }

    public int getMaxTempF() {
        return maxTempF;
    }

    public void setMaxTempF(int maxTempF) {
        this.maxTempF = maxTempF;
    }

    public int getMinTempF() {
        return minTempF;
    }

    public void setMinTempF(int minTempF) {
        this.minTempF = minTempF;
    }

    public int getMaxTempC() {
        return maxTempC;
    }

    public void setMaxTempC(int maxTempC) {
        this.maxTempC = maxTempC;
    }

    public int getMinTempC() {
        return minTempC;
    }

    public void setMinTempC(int minTempC) {
        this.minTempC = minTempC;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<WeatherAstronomy> getAstronomies() {
        return astronomies;
    }

    public void setAstronomies(List<WeatherAstronomy> astronomies) {
        this.astronomies = astronomies;
    }

    public List<Weather> getHourly() {
        return hourly;
    }

    public void setHourly(List<Weather> hourly) {
        this.hourly = hourly;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxTempF);
        dest.writeInt(this.minTempF);
        dest.writeInt(this.maxTempC);
        dest.writeInt(this.minTempC);
        dest.writeString(this.moonPhase);
        // Stored as milliseconds since the epoch. date must be set before parceling, because
        // getTime() is called on it directly.
        dest.writeLong(this.date.getTime());
        // Typed lists are written without class names, which is why the reader must name
        // WeatherAstronomy.CREATOR and Weather.CREATOR explicitly.
        dest.writeTypedList(this.astronomies);
        dest.writeTypedList(this.hourly);

    }

    public static final Parcelable.Creator<ForecastWeather> CREATOR = new Parcelable.Creator<ForecastWeather>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link android.os.Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public ForecastWeather createFromParcel(Parcel source) {
            return new ForecastWeather(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public ForecastWeather[] newArray(int size) {
            return new ForecastWeather[size];
        }
    };
}
