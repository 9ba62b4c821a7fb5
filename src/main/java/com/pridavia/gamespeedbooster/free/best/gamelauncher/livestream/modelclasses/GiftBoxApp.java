/*
 * Describes one promoted app listing: its name, icon and feature image links, description, store
 * link, rating and review count. Each setter only assigns its field. There are no getters, so
 * callers read the public fields directly. FeaturedApp is false unless set.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses;

public class GiftBoxApp {

    public String Name;
    public String Icon_URL;
    public String Feature_Image_URL;
    public String Description;
    public boolean FeaturedApp = false;
    public String AppURL;
    /**
     * Kept as text rather than a number, so it is shown exactly as given.
     */
    public String Rating;
    public int No_Of_Reviews;

    public void setName(String name) {
        Name = name;
    }

    public void setIcon_URL(String icon_URL) {
        Icon_URL = icon_URL;
    }

    public void setFeature_Image_URL(String feature_Image_URL) {
        Feature_Image_URL = feature_Image_URL;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setFeaturedApp(boolean featuredApp) {
        FeaturedApp = featuredApp;
    }

    public void setAppURL(String appURL) {
        AppURL = appURL;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public void setNo_Of_Reviews(int no_Of_Reviews) {
        No_Of_Reviews = no_Of_Reviews;
    }

}
