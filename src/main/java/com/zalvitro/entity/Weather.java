package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather snapshot parsed from JSON and passed between Android components as a Parcelable. Each
 * field added here needs a matching read in Weather(Parcel) and write in writeToParcel, at the
 * same position and with the same type.
 */
public class Weather implements Parcelable {
    // JSON properties
    @SerializedName("visibility")
    private int visibility;
    /**
     * JSON keys are matched case-sensitively, so these mixed-case names must stay exactly as the
     * feed sends them.
     */
    @SerializedName("WindChillF")
    private int windChillF;
    @SerializedName("WindGustMiles")
    private int windGustMiles;
    @SerializedName("cloudcover")
    private int cloudcover;
    @SerializedName("weatherIconUrl")
    private List<String> weatherIconUrl;
    /**
     * The only floating-point field, so it goes through the parcel with readDouble and writeDouble
     * rather than the int calls.
     */
    @SerializedName("precipMM")
    private double precipMm;
    @SerializedName("DewPointF")
    private int dewPointF;
    @SerializedName("weatherCode")
    private int weatherCode;
    @SerializedName("FeelsLikeF")
    private int feelsLikeF;
    @SerializedName("FeelsLikeC")
    private int feelsLikeC;
    @SerializedName("tempF")
    private int tempF;
    @SerializedName("WindChillC")
    private int windChillC;
    @SerializedName("WindGustKmph")
    private int windGustKmph;
    @SerializedName("moonImgName")
    private String moonImgName;
    /**
     * Sixteen-point direction string. serialize writes it under both "windDir" and
     * "winddir16Point", and also passes it to WeatherHelper to pick the wind icon name.
     */
    @SerializedName("winddir16Point")
    private String windDirPoint;
    @SerializedName("winddirDegree")
    private int windDirDegree;
    @SerializedName("HeatIndexF")
    private int heatIndexF;
    @SerializedName("HeatIndexC")
    private int heatIndexC;
    @SerializedName("DewPointC")
    private int dewPointC;
    @SerializedName("windspeedMiles")
    private int windSpeedMiles;
    @SerializedName("pressure")
    private int pressure;
    @SerializedName("tempC")
    private int tempC;
    @SerializedName("windspeedKmph")
    private int windSpeedKmph;
    @SerializedName("time")
    private int time;
    @SerializedName("moonPhase")
    private String moonPhase;

    /**
     * These two go at the very end of the parcel, after newTempC and newTempF, with max before
     * min. That is not the order they are declared in here.
     */
    @SerializedName("maxtempC")
    private int maxTempC;
    @SerializedName("mintempC")
    private int minTempC;

    /**
     * May be missing as a nested object. WeatherDeserializer then fills it from the same top-level
     * JSON.
     */
    @SerializedName("astronomy")
    private WeatherAstronomy astronomy;
    @SerializedName("tideState")
    private String tideState;
    @SerializedName("humidity")
    private int humidity;
    /**
     * serialize writes each entry back out as an object with a "value" key.
     */
    @SerializedName("weatherDesc")
    private List<String> weatherDesc;

    @SerializedName("observation_time")
    private String observationTime;

    @SerializedName("chanceoffog")
    private int chanceOfFog;
    @SerializedName("chanceoffrost")
    private int chanceOfFrost;
    @SerializedName("chanceofhightemp")
    private int chanceOfHightTemp;
    @SerializedName("chanceofovercast")
    private int chanceOfovercast;
    @SerializedName("chanceofrain")
    private int chanceOfrain;
    @SerializedName("chanceofremdry")
    private int chanceOfremdry;
    @SerializedName("chanceofsnow")
    private int chanceOfsnow;
    @SerializedName("chanceofsunshine")
    private int chanceOfsunshine;
    @SerializedName("chanceofthunder")
    private int chanceOfthunder;
    @SerializedName("chanceofwindy")
    private int chanceOfwindy;

    /**
     * These keys are separate from "tempC" and "tempF" and fill their own fields. Whichever pair
     * of keys is missing from the JSON leaves its fields at 0.
     */
    @SerializedName("temp_C")
    private int newTempC;
    @SerializedName("temp_F")
    private int newTempF;

    /**
     * No-arg constructor
     */
    public Weather() {

    }

    /**
     * Constructs from parcel in
     *
     * @param in parcel listed in
     */
    public Weather(Parcel in) {
        // Reads must follow writeToParcel field for field, in the same order and with the same
        // types. A single mismatch shifts every later value.
        visibility = in.readInt();
        windChillF = in.readInt();
        windGustMiles = in.readInt();
        cloudcover = in.readInt();
        // readStringList fills an existing list, so one is created before the read.
        weatherIconUrl = new ArrayList<>();
        in.readStringList(weatherIconUrl);
        precipMm = in.readDouble();
        dewPointF = in.readInt();
        weatherCode = in.readInt();
        feelsLikeF = in.readInt();
        feelsLikeC = in.readInt();
        tempF = in.readInt();
        windChillC = in.readInt();
        windGustKmph = in.readInt();
        moonImgName = in.readString();
        windDirPoint = in.readString();
        windDirDegree = in.readInt();
        heatIndexF = in.readInt();
        heatIndexC = in.readInt();
        dewPointC = in.readInt();
        windSpeedMiles = in.readInt();
        pressure = in.readInt();
        tempC = in.readInt();
        windSpeedKmph = in.readInt();
        time = in.readInt();
        moonPhase = in.readString();
        // Uses WeatherAstronomy's class loader to resolve the class name that writeParcelable
        // stored. A null astronomy comes back as null.
        astronomy = in.readParcelable(WeatherAstronomy.class.getClassLoader());
        tideState = in.readString();
        humidity = in.readInt();
        weatherDesc = new ArrayList<>();
        in.readStringList(weatherDesc);
        observationTime = in.readString();
        chanceOfFog = in.readInt();
        chanceOfFrost = in.readInt();
        chanceOfHightTemp = in.readInt();
        chanceOfovercast = in.readInt();
        chanceOfrain = in.readInt();
        chanceOfremdry = in.readInt();
        chanceOfsnow = in.readInt();
        chanceOfsunshine = in.readInt();
        chanceOfthunder = in.readInt();
        chanceOfwindy = in.readInt();
        // These four come last, both here and in writeToParcel, in the order newTempC, newTempF,
        // maxTempC, minTempC.
        newTempC = in.readInt();
        newTempF = in.readInt();
        maxTempC = in.readInt();
        minTempC = in.readInt();
    }

    /**
     * @return visibility
     */
    public int getVisibility() {
        return visibility;
    }

    /**
     * @param visibility visibility
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * @return wind chill in fahrenheight
     */
    public int getWindChillF() {
        return windChillF;
    }

    /**
     * @param windChillF wind chill in fahrenheight
     */
    public void setWindChillF(int windChillF) {
        this.windChillF = windChillF;
    }

    /**
     * @return wind gust in miles
     */
    public int getWindGustMiles() {
        return windGustMiles;
    }

    /**
     * @param windGustMiles wind gust in miles
     */
    public void setWindGustMiles(int windGustMiles) {
        this.windGustMiles = windGustMiles;
    }

    /**
     * @return cloud cover percentage
     */
    public int getCloudcover() {
        return cloudcover;
    }

    /**
     * @param cloudcover cloud cover percentage
     */
    public void setCloudcover(int cloudcover) {
        this.cloudcover = cloudcover;
    }

    /**
     * @return list of weather icon urls
     */
    public List<String> getWeatherIconUrl() {
        // Returns the stored list itself, not a copy. serialize iterates it and takes element 0,
        // so it must be non-null and non-empty by then.
        return weatherIconUrl;
    }

    /**
     * @param weatherIconUrl list of weather icon urls
     */
    public void setWeatherIconUrl(List<String> weatherIconUrl) {
        // Keeps the caller's list, so later changes to it show up here.
        this.weatherIconUrl = weatherIconUrl;
    }

    /**
     * @return precipitation in mm
     */
    public double getPrecipMm() {
        return precipMm;
    }

    /**
     * @param precipMm precipitation in mm
     */
    public void setPrecipMm(double precipMm) {
        this.precipMm = precipMm;
    }

    /**
     * @return dew point in fahrenheight
     */
    public int getDewPointF() {
        return dewPointF;
    }

    /**
     * @param dewPointF dew point in fahrenheight
     */
    public void setDewPointF(int dewPointF) {
        this.dewPointF = dewPointF;
    }

    /**
     * @return weather code
     */
    public int getWeatherCode() {
        return weatherCode;
    }

    /**
     * @param weatherCode weather code
     */
    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    /**
     * @return feels like temp in fahrenheight
     */
    public int getFeelsLikeF() {
        return feelsLikeF;
    }

    /**
     * @param feelsLikeF feels like temp in fahrenheight
     */
    public void setFeelsLikeF(int feelsLikeF) {
        this.feelsLikeF = feelsLikeF;
    }

    /**
     * @return feels like temp in celsius
     */
    public int getFeelsLikeC() {
        return feelsLikeC;
    }

    /**
     * @param feelsLikeC feels like temp in celsius
     */
    public void setFeelsLikeC(int feelsLikeC) {
        this.feelsLikeC = feelsLikeC;
    }

    /**
     * @return temp in fahrenheight
     */
    public int getTempF() {
        return tempF;
    }

    /**
     * @param tempF temp in fahrenheight
     */
    public void setTempF(int tempF) {
        this.tempF = tempF;
    }

    /**
     * @return wind chill in celsius
     */
    public int getWindChillC() {
        return windChillC;
    }

    /**
     * @param windChillC wind chill in celsius
     */
    public void setWindChillC(int windChillC) {
        this.windChillC = windChillC;
    }

    /**
     * @return wind gust in kilometers per hour
     */
    public int getWindGustKmph() {
        return windGustKmph;
    }

    /**
     * @param windGustKmph wind gust in kilometers per hour
     */
    public void setWindGustKmph(int windGustKmph) {
        this.windGustKmph = windGustKmph;
    }

    /**
     * @return moon image name
     */
    public String getMoonImgName() {
        return moonImgName;
    }

    /**
     * @param moonImgName moon image name
     */
    public void setMoonImgName(String moonImgName) {
        this.moonImgName = moonImgName;
    }

    /**
     * @return wind direction 16 point value
     */
    public String getWindDirPoint() {
        return windDirPoint;
    }

    /**
     * @param windDirPoint wind direction 16 point value
     */
    public void setWindDirPoint(String windDirPoint) {
        this.windDirPoint = windDirPoint;
    }

    /**
     * @return wind direction in degrees
     */
    public int getWindDirDegree() {
        return windDirDegree;
    }

    /**
     * @param windDirDegree wind direction in degrees
     */
    public void setWindDirDegree(int windDirDegree) {
        this.windDirDegree = windDirDegree;
    }

    /**
     * @return heat index in fahrenheight
     */
    public int getHeatIndexF() {
        return heatIndexF;
    }

    /**
     * @param heatIndexF heat index in fahrenheight
     */
    public void setHeatIndexF(int heatIndexF) {
        this.heatIndexF = heatIndexF;
    }

    /**
     * @return heat index in celsius
     */
    public int getHeatIndexC() {
        return heatIndexC;
    }

    /**
     * @param heatIndexC heat index in celsius
     */
    public void setHeatIndexC(int heatIndexC) {
        this.heatIndexC = heatIndexC;
    }

    /**
     * @return dew point in celsius
     */
    public int getDewPointC() {
        return dewPointC;
    }

    /**
     * @param dewPointC dew point in celsius
     */
    public void setDewPointC(int dewPointC) {
        this.dewPointC = dewPointC;
    }

    /**
     * @return wind speed in miles
     */
    public int getWindSpeedMiles() {
        return windSpeedMiles;
    }

    /**
     * @param windSpeedMiles wind speed in miles
     */
    public void setWindSpeedMiles(int windSpeedMiles) {
        this.windSpeedMiles = windSpeedMiles;
    }

    /**
     * @return pressure
     */
    public int getPressure() {
        return pressure;
    }

    /**
     * @param pressure pressure
     */
    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    /**
     * @return temp in celsius
     */
    public int getTempC() {
        return tempC;
    }

    /**
     * @param tempC temp in celsius
     */
    public void setTempC(int tempC) {
        this.tempC = tempC;
    }

    /**
     * @return wind speed in kilometers per hour
     */
    public int getWindSpeedKmph() {
        return windSpeedKmph;
    }

    /**
     * @param windSpeedKmph wind speed in kilometers per hour
     */
    public void setWindSpeedKmph(int windSpeedKmph) {
        this.windSpeedKmph = windSpeedKmph;
    }

    /**
     * @return time
     */
    public int getTime() {
        return time;
    }

    /**
     * @param time time
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * @return moon phase
     */
    public String getMoonPhase() {
        // WeatherPastDeserializer replaces this with the day-level "moonphase_data" value.
        return moonPhase;
    }

    /**
     * @param moonPhase moon phase
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    /**
     * @return weather astronomy object
     */
    public WeatherAstronomy getAstronomy() {
        // serialize reads sunrise, sunset, moonrise and moonset from this object, so it must be
        // set before serializing.
        return astronomy;
    }

    /**
     * @param astronomy weather astronomy object
     */
    public void setAstronomy(WeatherAstronomy astronomy) {
        this.astronomy = astronomy;
    }

    /**
     * @return tide state
     */
    public String getTideState() {
        return tideState;
    }

    /**
     * @param tideState tide state
     */
    public void setTideState(String tideState) {
        this.tideState = tideState;
    }

    /**
     * @return humidity percent
     */
    public int getHumidity() {
        return humidity;
    }

    /**
     * @param humidity humidity percent
     */
    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    /**
     * @return list of weather description values
     */
    public List<String> getWeatherDesc() {
        // Returns the stored list itself. serialize iterates it, so it must be non-null by then.
        return weatherDesc;
    }

    /**
     * @param weatherDesc list of weather description values
     */
    public void setWeatherDesc(List<String> weatherDesc) {
        // Keeps the caller's list, so later changes to it show up here.
        this.weatherDesc = weatherDesc;
    }

    /**
     * @return observation time
     */
    public String getObservationTime() {
        return observationTime;
    }

    /**
     * @param observationTime observation time
     */
    public void setObservationTime(String observationTime) {
        this.observationTime = observationTime;
    }

    /**
     * @return chance of fog
     */
    public int getChanceOfFog() {
        return chanceOfFog;
    }

    /**
     * @param chanceOfFog chance of fog
     */
    public void setChanceOfFog(int chanceOfFog) {
        this.chanceOfFog = chanceOfFog;
    }

    /**
     * @return chance of frost
     */
    public int getChanceOfFrost() {
        return chanceOfFrost;
    }

    /**
     * @param chanceOfFrost chance of frost
     */
    public void setChanceOfFrost(int chanceOfFrost) {
        this.chanceOfFrost = chanceOfFrost;
    }

    /**
     * @return chance of hight temp
     */
    public int getChanceOfHightTemp() {
        return chanceOfHightTemp;
    }

    /**
     * @param chanceOfHightTemp chance of hight temp
     */
    public void setChanceOfHightTemp(int chanceOfHightTemp) {
        this.chanceOfHightTemp = chanceOfHightTemp;
    }

    /**
     * @return chance of overcast
     */
    public int getChanceOfovercast() {
        return chanceOfovercast;
    }

    /**
     * @param chanceOfovercast chance of overcast
     */
    public void setChanceOfovercast(int chanceOfovercast) {
        this.chanceOfovercast = chanceOfovercast;
    }

    /**
     * @return chance of rain
     */
    public int getChanceOfrain() {
        return chanceOfrain;
    }

    /**
     * @param chanceOfrain chance of rain
     */
    public void setChanceOfrain(int chanceOfrain) {
        this.chanceOfrain = chanceOfrain;
    }

    /**
     * @return chance of rem dry
     */
    public int getChanceOfremdry() {
        return chanceOfremdry;
    }

    /**
     * @param chanceOfremdry chance of rem dry
     */
    public void setChanceOfremdry(int chanceOfremdry) {
        this.chanceOfremdry = chanceOfremdry;
    }

    /**
     * @return chance of snow
     */
    public int getChanceOfsnow() {
        return chanceOfsnow;
    }

    /**
     * @param chanceOfsnow chance of snow
     */
    public void setChanceOfsnow(int chanceOfsnow) {
        this.chanceOfsnow = chanceOfsnow;
    }

    /**
     * @return chance of sunshine
     */
    public int getChanceOfsunshine() {
        return chanceOfsunshine;
    }

    /**
     * @param chanceOfsunshine chance of sunshine
     */
    public void setChanceOfsunshine(int chanceOfsunshine) {
        this.chanceOfsunshine = chanceOfsunshine;
    }

    /**
     * @return chance of thunder
     */
    public int getChanceOfthunder() {
        return chanceOfthunder;
    }

    /**
     * @param chanceOfthunder chance of thunder
     */
    public void setChanceOfthunder(int chanceOfthunder) {
        this.chanceOfthunder = chanceOfthunder;
    }

    /**
     * @return chance of windy
     */
    public int getChanceOfwindy() {
        return chanceOfwindy;
    }

    /**
     * @param chanceOfwindy chance of windy
     */
    public void setChanceOfwindy(int chanceOfwindy) {
        this.chanceOfwindy = chanceOfwindy;
    }

    /**
     * Gets temp in celsius
     *
     * @return temp in celsius
     */
    public int getNewTempC() {
        return newTempC;
    }

    /**
     * Sets temp in celsius
     *
     * @param newTempC temp in celsius
     */
    public void setNewTempC(int newTempC) {
        this.newTempC = newTempC;
    }

    /**
     * Gets temp in fahrenheight
     *
     * @return temp in fahrenheight
     */
    public int getNewTempF() {
        return newTempF;
    }

    /**
     * Sets temp in fahrenheight
     *
     * @param newTempF temp in fahrenheight
     */
    public void setNewTempF(int newTempF) {
        this.newTempF = newTempF;
    }

    /**
     * @return min temp in celsius
     */
    public int getMinTempC() {
        return minTempC;
    }

    /**
     * @param minTempC min temp in celsius
     */
    public void setMinTempC(int minTempC) {
        this.minTempC = minTempC;
    }

    /**
     * @return max temp in celsius
     */
    public int getMaxTempC() {
        return maxTempC;
    }

    /**
     * @param maxTempC max temp in celsius
     */
    public void setMaxTempC(int maxTempC) {
        this.maxTempC = maxTempC;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in exactly the order Weather(Parcel) reads, so change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(visibility);
        dest.writeInt(windChillF);
        dest.writeInt(windGustMiles);
        dest.writeInt(cloudcover);
        dest.writeStringList(weatherIconUrl);
        dest.writeDouble(precipMm);
        dest.writeInt(dewPointF);
        dest.writeInt(weatherCode);
        dest.writeInt(feelsLikeF);
        dest.writeInt(feelsLikeC);
        dest.writeInt(tempF);
        dest.writeInt(windChillC);
        dest.writeInt(windGustKmph);
        dest.writeString(moonImgName);
        dest.writeString(windDirPoint);
        dest.writeInt(windDirDegree);
        dest.writeInt(heatIndexF);
        dest.writeInt(heatIndexC);
        dest.writeInt(dewPointC);
        dest.writeInt(windSpeedMiles);
        dest.writeInt(pressure);
        dest.writeInt(tempC);
        dest.writeInt(windSpeedKmph);
        dest.writeInt(time);
        dest.writeString(moonPhase);
        // Stores the class name along with the data so readParcelable can rebuild the astronomy
        // object. flags are passed on unchanged.
        dest.writeParcelable(astronomy, flags);
        dest.writeString(tideState);
        dest.writeInt(humidity);
        dest.writeStringList(weatherDesc);
        dest.writeString(observationTime);
        dest.writeInt(chanceOfFog);
        dest.writeInt(chanceOfFrost);
        dest.writeInt(chanceOfHightTemp);
        dest.writeInt(chanceOfovercast);
        dest.writeInt(chanceOfrain);
        dest.writeInt(chanceOfremdry);
        dest.writeInt(chanceOfsnow);
        dest.writeInt(chanceOfsunshine);
        dest.writeInt(chanceOfthunder);
        dest.writeInt(chanceOfwindy);
        // Same tail order as the constructor: newTempC, newTempF, maxTempC, minTempC.
        dest.writeInt(newTempC);
        dest.writeInt(newTempF);
        dest.writeInt(maxTempC);
        dest.writeInt(minTempC);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Weather objects
     * from a parcel, so it must keep that name.
     */
    public static final Parcelable.Creator<Weather> CREATOR = new Parcelable.Creator<Weather>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         */
        @Override
        public Weather createFromParcel (Parcel source) {
            // Delegates to the Parcel constructor so the read order lives in one place.
            return new Weather(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         */
        @Override
        public Weather[] newArray (int size) {
            // The new array holds only nulls; callers fill it.
            return new Weather[size];
        }
    };
}
