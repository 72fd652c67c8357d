/*
 * Holds version and feature settings: minimum and recommended version strings, three on/off flags
 * and three lists of group names. Each value has a public setter and a getter, and every getter
 * but getBetaGroups is package-private, so reads come from this package. The class never reads its
 * string constants.
 */
package com.weltatia.mywheel.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds version configuration information.
 */
public class SpVersionConfig {

  /**
   * CONFIG_KEY and the six keys after it are plain public constants with no link to the fields, so
   * callers must pair each key with its setter.
   */
  public static final String CONFIG_KEY = "android";
  public static final String MIN_VERSION = "minimum_version";
  public static final String RECOMMENDED_VERSION = "recommended_version";
  public static final String FEATURES_KEY = "features";
  public static final String RECOMMEND_UPDATES_KEY = "recommend_updates";
  public static final String ANDROID_BETA_GROUP_KEY = "android_beta_test_group";
  public static final String E_BRAKING_KEY = "electronic_braking";

  private String recommendedVersion;
  private String minVersion;
  private boolean recommendUpdate;
  /**
   * The group lists start empty, so a getter called before its setter returns an empty list. A
   * setter keeps the very list passed in, so the caller's later edits show through the getter.
   */
  private List<String> recommendUpdateGroups = new ArrayList<>();
  private List<String> eBrakingGroups = new ArrayList<>();

  private boolean betaUser;
  private List<String> betaGroups = new ArrayList<>();

  private boolean eBraking;

  String getRecommendedVersion() {
    return recommendedVersion;
  }

  public void setRecommendedVersion(String recommendedVersion) {
    this.recommendedVersion = recommendedVersion;
  }

  String getMinVersion() {
    return minVersion;
  }

  public void setMinVersion(String minVersion) {
    this.minVersion = minVersion;
  }

  boolean getRecommendUpdate() {
    return recommendUpdate;
  }

  public void setRecommendUpdate(boolean recommendUpdate) {
    this.recommendUpdate = recommendUpdate;
  }

  List<String> getRecommendUpdateGroups() {
    return recommendUpdateGroups;
  }

  public void setRecommendUpdateGroups(List<String> recommendUpdateGroups) {
    this.recommendUpdateGroups = recommendUpdateGroups;
  }

  boolean isBetaUser() {
    return betaUser;
  }

  public void setBetaUser(boolean betaUser) {
    this.betaUser = betaUser;
  }

  public List<String> getBetaGroups() {
    return betaGroups;
  }

  public void setBetaGroups(List<String> betaGroups) {
    this.betaGroups = betaGroups;
  }

  boolean isEBrakingEnabled() {
    return eBraking;
  }

  public void setEBraking(boolean eBraking) {
    this.eBraking = eBraking;
  }

  List<String> getEBrakingGroups() {
    return eBrakingGroups;
  }

  public void setEBrakingGroups(List<String> eBrakingGroups) {
    this.eBrakingGroups = eBrakingGroups;
  }
}
