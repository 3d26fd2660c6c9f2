/*
 * Holds an update-check reply: an integer update type and a package URL.
 */
package com.evvaro.trueshare.model;

public class CheckResult {
    public int updateType;
    public String pkgUrl;
}
