/*
 * Holds one postal address of a contact as plain mutable fields, with no checks in its getters or
 * setters. It keeps an int type code with a free-text label, the separate address parts, and a
 * whole formatted address. A new Address has type 0 and every string null until the setters fill
 * them.
 */
package lv.inbox.mailapp.sync.contacts.entity;

/**
 * A postal address of a contact.
 */
public class Address {
    /**
     * type stays 0 until setType is called, and typeLabel is stored next to it without being tied
     * to it.
     */
    private int type;
    private String typeLabel;
    /**
     * The parts are independent, and any of them may stay null.
     */
    private String streetAddress;
    private String poBox;
    private String extendedAddress;
    private String locality;
    private String region;
    private String postalCode;
    private String country;
    /**
     * formattedAddress is kept apart from the parts; no setter here builds one from the others.
     */
    private String formattedAddress;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getPoBox() {
        return poBox;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public String getExtendedAddress() {
        return extendedAddress;
    }

    public void setExtendedAddress(String extendedAddress) {
        this.extendedAddress = extendedAddress;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }
}
