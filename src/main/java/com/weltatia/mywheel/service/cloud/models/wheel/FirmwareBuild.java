package com.weltatia.mywheel.service.cloud.models.wheel;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.io.FilenameUtils;

/**
 * A firmware build the wheel service offers for one component. The updater keeps the builds it
 * works on in shared preferences as Gson JSON, together with each build's local softwareState.
 */
public class FirmwareBuild {

    /**
     * The component a build is for, named by the part labels of WheelComponent.
     */
    public enum BuildType {
        @SerializedName(WheelComponent.BAUER_PART_LABEL)
        BAUER,
        @SerializedName(WheelComponent.BLE_PART_LABEL)
        BLE,
        @SerializedName(WheelComponent.BMS_PART_LABEL)
        BMS,
        @SerializedName(WheelComponent.BOOTLOADER_PART_LABEL)
        BOOTLOADER
    }

    /**
     * Where a build stands on this phone: offered, downloaded, being written to the wheel, written
     * and awaiting its restart, or installed.
     */
    public enum SoftwareState {
        AVAILABLE,
        DOWNLOADED,
        UPDATING,
        UPDATED,
        UP_TO_DATE
    }

    private String version;
    private String notes;
    @SerializedName("part")
    private BuildType buildType;
    /**
     * URL of the encrypted binary; its ETag is the binary's MD5.
     */
    @SerializedName("encrypted_binary")
    private String encryptedBinary;

    private SoftwareState softwareState = SoftwareState.AVAILABLE;

    public String getVersion() {
        return version;
    }

    public String getNotes() {
        return notes;
    }

    public BuildType getBuildType() {
        return buildType;
    }

    public String getEncryptedBinary() {
        return encryptedBinary;
    }

    /**
     * Name of the downloaded binary in the app's files: the last part of its URL, the name
     * DownloadFileTask saves it under when given none.
     */
    public String getFileName() {
        return encryptedBinary == null ? null : FilenameUtils.getName(encryptedBinary);
    }

    public SoftwareState getSoftwareState() {
        return softwareState;
    }

    public void setSoftwareState(SoftwareState softwareState) {
        this.softwareState = softwareState;
    }

    /**
     * One build per component and version: the stored copy of a build equals the one in use even
     * when their states differ.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        FirmwareBuild that = (FirmwareBuild) other;
        return buildType == that.buildType
                && (version == null ? that.version == null : version.equals(that.version));
    }

    @Override
    public int hashCode() {
        return 31 * (buildType == null ? 0 : buildType.hashCode())
                + (version == null ? 0 : version.hashCode());
    }
}
