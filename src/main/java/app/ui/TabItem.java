/*
 * Holds display settings for one tab: two icons, a text colour, a size, start and top margins, and
 * a selected flag. Fields are public, and each getter and setter reads or writes its field
 * directly, with no checks or change notification.
 */
package app.ui;

import android.graphics.drawable.Drawable;

public class TabItem {

    /**
     * icon
     */
    public Drawable icon;
    /**
     * text color
     */
    public int textColor;

    /**
     * A second icon kept beside icon. It stays null until set.
     */
    public Drawable activeIcon;
    /**
     * Width and height are plain ints with no unit enforced, and they are 0 until set.
     */
    public int width;
    public int height;

    /**
     * Defaults to false. setSelected only stores the flag and triggers no redraw.
     */
    public boolean selected;

    public int marginStart;
    public int marginTop;

    public Drawable getIcon() {
        return icon;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getActiveIcon() {
        return activeIcon;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMarginStart() {
        return marginStart;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setActiveIcon(Drawable activeIcon) {
        this.activeIcon = activeIcon;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMarginStart(int marginStart) {
        this.marginStart = marginStart;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

}
