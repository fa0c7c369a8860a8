/*
 * Mutable record of one game entry from the list parser; filterInstalledApplications sets
 * installed.
 */
package com.fenvimex.platform.sample_games.deprecated.launcher;

public class GameInfo {
    String title = null;
    String description = null;
    String imageUrl = null;
    String downloadUrl = null;
    String appUrl = null;
    String titleTag = null;
    boolean installed = false;
}
