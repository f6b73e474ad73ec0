/*
 * Holds one page of challenges that Gson reads from the challenges array; Page's count and item
 * accessors all work on that one list.
 */
package com.zalvitro.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChallengeEntriesPage extends Page<Challenge>
{
    @SerializedName("challenges")
    private ArrayList<Challenge> challenges;


    //
    // Gets and Sets
    //


    public ArrayList<Challenge> getChallenges()
    {
        return challenges;
    }

    public void setChallenges(ArrayList<Challenge> challenges)
    {
        this.challenges = challenges;
    }


    //
    // Methods
    //


    @Override
    public int getCount()
    {
        // Throws NullPointerException when no challenges array was parsed and no setter has run.
        return challenges.size();
    }

    @Override
    public List<Challenge> getItems()
    {
        return challenges;
    }

    @Override
    public void setItems(List<Challenge> items)
    {
        // Copies into a new list, while setChallenges keeps the caller's list itself.
        challenges = new ArrayList<Challenge>(items);
    }
}
