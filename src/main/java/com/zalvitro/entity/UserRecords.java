package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the user's catch records under the JSON keys "biggest" and "heaviest"; a missing key
 * leaves that field null.
 */
public class UserRecords {
    @SerializedName("biggest")
    private FishCatch biggest;
    @SerializedName("heaviest")
    private FishCatch heaviest;

    /**
     * @return biggest catch
     */
    public FishCatch getBiggest() {
        return biggest;
    }

    /**
     * @param biggest biggest catch
     */
    public void setBiggest(FishCatch biggest) {
        this.biggest = biggest;
    }

    /**
     * @return heaviest catch
     */
    public FishCatch getHeaviest() {
        return heaviest;
    }

    /**
     * @param heaviest heaviest catch
     */
    public void setHeaviest(FishCatch heaviest) {
        this.heaviest = heaviest;
    }
}
