/*
 * Holds the reply for a fish profile as Gson maps it: account flags, the habitat, the fish details
 * in FishProfileInfo and a list of bag limits. It is Parcelable; writeToParcel and the Parcel
 * constructor move the fields in the same order, with Habitat and FishProfileInfo written as
 * nested Parcelables and the bag limits as a typed list. The no-argument constructor leaves
 * booleans false and references null, which is also what Gson leaves for absent keys.
 */
package com.zalvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FishProfile implements Parcelable {

    @SerializedName("status")
    private boolean status;

    @SerializedName("request_email_validate")
    private boolean requestEmailValidate;

    /**
     * Mapped from the capitalized key Ad; Gson matches the annotation string exactly, so a
     * lower-case ad in the JSON would not fill this field.
     */
    @SerializedName("Ad")
    private boolean ad;

    @SerializedName("habitat")
    private Habitat habitat;

    @SerializedName("tutorial_spots_enabled")
    private boolean tutorialSpotsEnabled;

    @SerializedName("fish")
    private FishProfileInfo fish;

    @SerializedName("is_email_validated")
    private boolean emailValidated;

    @SerializedName("request_picture_upload")
    private boolean requestPictureUpload;

    @SerializedName("bag_limits")
    private ArrayList<BagLimit> bagLimits;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isRequestEmailValidate() {
        return requestEmailValidate;
    }

    public void setRequestEmailValidate(boolean requestEmailValidate) {
        this.requestEmailValidate = requestEmailValidate;
    }

    public boolean isAd() {
        return ad;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public Habitat getHabitat() {
        return habitat;
    }

    public void setHabitat(Habitat habitat) {
        this.habitat = habitat;
    }

    public boolean isTutorialSpotsEnabled() {
        return tutorialSpotsEnabled;
    }

    public void setTutorialSpotsEnabled(boolean tutorialSpotsEnabled) {
        this.tutorialSpotsEnabled = tutorialSpotsEnabled;
    }

    public FishProfileInfo getFish() {
        return fish;
    }

    public void setFish(FishProfileInfo fish) {
        this.fish = fish;
    }

    public boolean isEmailValidated() {
        return emailValidated;
    }

    public void setEmailValidated(boolean emailValidated) {
        this.emailValidated = emailValidated;
    }

    public boolean isRequestPictureUpload() {
        return requestPictureUpload;
    }

    public void setRequestPictureUpload(boolean requestPictureUpload) {
        this.requestPictureUpload = requestPictureUpload;
    }

    public ArrayList<BagLimit> getBagLimits() {
        return bagLimits;
    }

    public void setBagLimits(ArrayList<BagLimit> bagLimits) {
        this.bagLimits = bagLimits;
    }

    public FishProfile() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as the int 1 or 0 and is read back with == 1.
        dest.writeInt(status ? 1: 0);
        dest.writeInt(requestEmailValidate ? 1: 0);
        dest.writeInt(ad ? 1: 0);
        // writeParcelable also records the class name, so readParcelable needs a class loader that
        // can find Habitat; a null habitat is written as null and read back as null.
        dest.writeParcelable(habitat, flags);
        dest.writeInt(tutorialSpotsEnabled ? 1: 0);
        dest.writeParcelable(fish, flags);
        dest.writeInt(emailValidated ? 1: 0);
        dest.writeInt(requestPictureUpload ? 1: 0);
        // Mirrored by createTypedArrayList with BagLimit.CREATOR; a null list returns as null.
        dest.writeTypedList(bagLimits);
    }

    /**
     * Must read in the same order that writeToParcel writes. Each readParcelable call passes the
     * class loader of its expected type so that the nested objects can be rebuilt.
     */
    public FishProfile(Parcel in){
        status = in.readInt() == 1;
        requestEmailValidate = in.readInt() == 1;
        ad = in.readInt() == 1;
        habitat = in.readParcelable(Habitat.class.getClassLoader());
        tutorialSpotsEnabled = in.readInt() == 1;
        fish = in.readParcelable(FishProfileInfo.class.getClassLoader());
        emailValidated = in.readInt() == 1;
        requestPictureUpload = in.readInt() == 1;
        bagLimits = in.createTypedArrayList(BagLimit.CREATOR);
    }

    /**
     * Android looks up this field by name to create FishProfile objects and arrays from a Parcel.
     */
    public static final Creator<FishProfile> CREATOR = new Creator<FishProfile>() {

        @Override
        public FishProfile[] newArray(int size) {
            return new FishProfile[size];
        }

        @Override
        public FishProfile createFromParcel(Parcel source) {
            return new FishProfile(source);
        }
    };

}
