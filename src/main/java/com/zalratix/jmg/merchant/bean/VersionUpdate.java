package com.zalratix.jmg.merchant.bean;

/**
 * Update check: deviceType, deviceSystem and versionFor are sent, the other fields describe the
 * newest release in the reply. version is the release's version code as text, e.g. "107".
 */
public class VersionUpdate {
    private Integer deviceType;
    private Integer deviceSystem;
    private Integer versionFor;
    private String version;
    private String updateInfo;
    private Long createDate;
    private String downloadUrl;

    public VersionUpdate(Integer deviceType, Integer deviceSystem, Integer versionFor) {
        this.deviceType = deviceType;
        this.deviceSystem = deviceSystem;
        this.versionFor = versionFor;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Integer getDeviceSystem() {
        return deviceSystem;
    }

    public Integer getVersionFor() {
        return versionFor;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
