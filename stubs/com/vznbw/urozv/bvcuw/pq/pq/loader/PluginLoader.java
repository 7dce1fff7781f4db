/*
 * STAND-IN for the ad plugin loader, an outside ad service that is not rebuilt here.
 * No ad plugin is loaded, so isLoaded() answers false and the ad facades report 104.
 */
package com.vznbw.urozv.bvcuw.pq.pq.loader;

public final class PluginLoader {

    public static boolean isLoaded() {
        return false;
    }
}
