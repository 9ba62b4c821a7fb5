// Stand-in for AppIntro 4.x (com.github.paolorotolo.appintro.model.SliderPage); the served 4.1.0
// is built on the old support library, so it cannot host androidx fragments.
package com.github.paolorotolo.appintro.model;

/** Title, description and background colour of a plain intro slide. */
public class SliderPage {
    /**
     * No image or text colours here, unlike AppIntro's.
     */
    private CharSequence title;
    private CharSequence description;
    private int bgColor;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
