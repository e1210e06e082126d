package com.CYNEREN.OUMKALTHOUM;

/**
 * A banner placement. Banners have one placement, so it holds nothing.
 */
public final class BannerConfig {
}
