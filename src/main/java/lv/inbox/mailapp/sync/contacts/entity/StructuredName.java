/*
 * Holds a contact's name as nine separate strings: a display name, the prefix, given, middle and
 * family names, the suffix, and phonetic spellings of the given, middle and family names. Every
 * field starts null, and each setter stores its argument exactly as given, with no trimming,
 * checking or joining of parts.
 */
package lv.inbox.mailapp.sync.contacts.entity;

/**
 * The parts of a contact's name.
 */
public class StructuredName {
    /**
     * Stored on its own: nothing here builds it from, or keeps it in step with, the prefix, given,
     * middle, family or suffix fields.
     */
    private String displayName;
    private String prefix;
    private String givenName;
    private String middleName;
    private String familyName;
    private String suffix;
    /**
     * The three phonetic fields pair with givenName, middleName and familyName, but none is filled
     * from its counterpart, so any of them may be null while the written name is set.
     */
    private String phoneticGivenName;
    private String phoneticMiddleName;
    private String phoneticFamilyName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPhoneticGivenName() {
        return phoneticGivenName;
    }

    public void setPhoneticGivenName(String phoneticGivenName) {
        this.phoneticGivenName = phoneticGivenName;
    }

    public String getPhoneticMiddleName() {
        return phoneticMiddleName;
    }

    public void setPhoneticMiddleName(String phoneticMiddleName) {
        this.phoneticMiddleName = phoneticMiddleName;
    }

    public String getPhoneticFamilyName() {
        return phoneticFamilyName;
    }

    public void setPhoneticFamilyName(String phoneticFamilyName) {
        this.phoneticFamilyName = phoneticFamilyName;
    }
}
