/*
 * Mutable holder pairing an original text with its translation and an icon.
 */
package com.pelledor.lunci.model;

import android.graphics.drawable.Drawable;

public class SelectMenu {

    private String originalText;
    private String translationText;
    private Drawable translateIcon;

    /**
     * The parameter order (original, icon, translation) differs from the getter pairing, so
     * callers must pass the icon second.
     */
    public SelectMenu(String originalText, Drawable translateIcon, String translationText) {
        this.originalText = originalText;
        this.translateIcon = translateIcon;
        this.translationText = translationText;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public Drawable getTranslateIcon() {
        return translateIcon;
    }

    public void setTranslateIcon(Drawable translateIcon) {
        this.translateIcon = translateIcon;
    }

    public String getTranslationText() {
        return translationText;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }
}
