/*
 * Plain mutable holder of version, downloadUrl, changelog and the int forced.
 */
package com.galmeto.meshow.model;

public final class UpdateInfo {
    public String version;
    public String downloadUrl;
    public String changelog;
    public int forced;
}
