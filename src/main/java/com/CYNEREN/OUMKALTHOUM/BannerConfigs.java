/*
 * Holds the app's one shared BannerConfig in a static field.
 */
package com.CYNEREN.OUMKALTHOUM;

public final class BannerConfigs {
    /**
     * The field isn't final, so package code can replace the instance.
     */
    static BannerConfig current = new BannerConfig();
}
