/*
 * Models a partner shop location that ORMLite stores in the PartnerHubs table and that is drawn on
 * the map as a marker. The full constructor derives isActive from a state string and a ShopType
 * from the two offer flags. getShopTypeString, getShopTypeDrawableId and both marker icon methods
 * switch on that ShopType, so a new enum value needs a case in each of them. setMarkerIcon builds
 * the marker options once, at the hub's coordinates, and then swaps between the normal and
 * selected icons. Filter is a predicate that narrows a list of hubs by the services they offer.
 */
package com.weltatia.mywheel.service.cloud.models;

import android.content.Context;

import com.google.common.base.Predicate;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.weltatia.mywheel.R;

import java.io.Serializable;

@DatabaseTable(tableName = "PartnerHubs")
public class PartnerHub implements Serializable {
    /**
     * Not annotated, so it is not persisted; only the full constructor sets it.
     */
    public String type;
    @DatabaseField
    public String name;
    @DatabaseField
    public String locationId;
    @DatabaseField
    public String streetAddress;
    @DatabaseField
    public String city;
    @DatabaseField
    public String stateCode;
    @DatabaseField
    public String postalCode;
    @DatabaseField
    public boolean offersTestRide;
    @DatabaseField
    public boolean offersService;
    /**
     * Stored as a serialized blob; setMarkerIcon reads its coordinates in longitude, latitude
     * order.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public GeoJsonPoint geometry;
    @DatabaseField
    public String webSite;
    @DatabaseField
    public String phoneNumber;
    @DatabaseField
    public String email;
    @DatabaseField
    public String addressSearchString;
    @DatabaseField
    public boolean isActive;

    /**
     * Every switch-based method below requires this to be non-null, since switching on a null enum
     * throws NullPointerException.
     */
    @DatabaseField
    public ShopType shopType;
    @DatabaseField
    public boolean isPreferred;

    /**
     * Not persisted, and no method here sets it.
     */
    public double distance;

    // Marker options, created on first use and reused afterwards
    public MarkerViewOptions mMarker;

    public static final String LOCATION_KEY = "Location";

    /**
     * Lets ORMLite create instances when loading rows and then fill the fields from columns.
     */
    public PartnerHub() {
    }

    public PartnerHub(String type,
                      String name,
                      String locationId,
                      String state,
                      String streetAddress,
                      String city,
                      String stateCode,
                      String postalCode,
                      boolean offersTestRide,
                      boolean offersService,
                      GeoJsonPoint geometry,
                      String webSite,
                      String phoneNumber,
                      String email,
                      String addressSearchString) {
        this.type = type;
        this.name = name;
        this.locationId = locationId;
        this.streetAddress = streetAddress;
        this.city = city;
        this.stateCode = stateCode;
        this.postalCode = postalCode;
        this.offersTestRide = offersTestRide;
        this.offersService = offersService;
        this.geometry = geometry;
        this.webSite = webSite;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.addressSearchString = addressSearchString;
        // state must be non-null, and only the exact, case-sensitive string Active marks the hub
        // active.
        this.isActive = state.equals("Active");

        // Both flags give RETAIL, service alone gives SERVICE, test ride alone gives SHOWROOM, and
        // neither gives NONE.
        if (offersService && offersTestRide) {
            shopType = ShopType.RETAIL;
        } else if (offersService) {
            shopType = ShopType.SERVICE;
        } else if (offersTestRide) {
            shopType = ShopType.SHOWROOM;
        } else {
            shopType = ShopType.NONE;
        }
        isPreferred = false;
    }

    /**
     * NONE has no case here, so it falls through to an empty string.
     */
    public String getShopTypeString(Context ctx) {
        switch (shopType) {
            case RETAIL:
                return ctx.getString(R.string.partner_retail);
            case SHOWROOM:
                return ctx.getString(R.string.partner_showroom);
            case SERVICE:
                return ctx.getString(R.string.partner_service);
        }
        return "";
    }

    /**
     * NONE falls through to -1, which callers should treat as having no icon.
     */
    public int getShopTypeDrawableId() {
        switch (shopType) {
            case RETAIL:
                return R.drawable.retail_icon;
            case SHOWROOM:
                return R.drawable.showroom_icon;
            case SERVICE:
                return R.drawable.service_icon;
        }
        return -1;
    }

    public String getAddressLineTwo() {
        // Example: city Denver, stateCode CO and postalCode 80202 give "Denver, CO 80202"; a null
        // part prints as null.
        return city + ", " + stateCode + " " + postalCode;
    }

    /**
     * The options are created only on the first call, so the position is fixed then; later changes
     * to geometry do not move the marker, and only the icon changes afterwards.
     */
    public void setMarkerIcon(Context context, boolean selected) {
        if (mMarker == null) {
            mMarker = new MarkerViewOptions();
            // GeoJSON coordinates come longitude first, so index 1 is latitude and index 0 is
            // longitude.
            mMarker.position(new LatLng(geometry.coordinates.get(1), geometry.coordinates.get(0)));
        }
        Icon icon = selected ? getSelectedMarkerIcon(context) : getMarkerIcon(context);
        mMarker.getMarker().setIcon(icon);
    }

    /**
     * Black icons for the unselected state; unlike getShopTypeDrawableId, NONE gets a default
     * drawable instead of a sentinel.
     */
    private Icon getMarkerIcon(Context context) {
        Icon icon;
        switch (shopType) {
            case RETAIL:
                icon = IconFactory.getInstance(context).fromResource(R.drawable.location_retail_black);
                break;
            case SERVICE:
                icon = IconFactory.getInstance(context).fromResource(R.drawable.location_service_black);
                break;
            case SHOWROOM:
                icon = IconFactory.getInstance(context).fromResource(R.drawable.location_showroom_black);
                break;
            default:
                icon = IconFactory.getInstance(context).fromResource(R.drawable.location_default_black);
                break;
        }
        return icon;
    }

    /**
     * Red counterpart of getMarkerIcon, with the same case mapping.
     */
    public Icon getSelectedMarkerIcon(Context context) {
        Icon icon;
        switch (shopType) {
            case RETAIL:
                icon = IconFactory.getInstance(context).fromResource(R.drawable.location_retail_red);
                break;
            case SERVICE:
                icon = IconFactory.getInstance(context).fromResource(R.drawable.location_service_red);
                break;
            case SHOWROOM:
                icon = IconFactory.getInstance(context).fromResource(R.drawable.location_showroom_red);
                break;
            default:
                icon = IconFactory.getInstance(context).fromResource(R.drawable.location_default_red);
                break;
        }
        return icon;
    }

    /**
     * Keeps a hub if any one clause holds: RETAIL hubs always pass, and when both flags are set
     * every hub passes, NONE included.
     */
    public static final class Filter implements Predicate<PartnerHub> {
        private final boolean service;
        private final boolean testRide;

        /**
         * The arguments come test ride first and service second, the reverse of the field
         * declarations.
         */
        public Filter(boolean testRide, boolean service) {
            this.testRide = testRide;
            this.service = service;
        }

        @Override
        public boolean apply(PartnerHub partnerHub) {
            // Example: Filter(true, false) keeps RETAIL and SHOWROOM hubs and drops SERVICE and
            // NONE; Filter(false, false) keeps only RETAIL.
            return partnerHub.shopType == ShopType.RETAIL
                    || service && testRide
                    || testRide && partnerHub.shopType == ShopType.SHOWROOM
                    || service && partnerHub.shopType == ShopType.SERVICE;
        }
    }

    /**
     * NONE marks a hub that offers neither service nor test rides.
     */
    public enum ShopType {
        RETAIL,
        SERVICE,
        SHOWROOM,
        NONE
    }
}
