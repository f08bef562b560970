package lv.inbox.mailapp.sync.contacts.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A contact as the contacts server sends and takes it (as JSON) and as the local address book
 * stores it. localID and parenttId are the raw contact's and its aggregate's row ids on the
 * device; remoteName is the contact's id on the server; groups holds the groups' remote ids.
 */
public class Contact {
    private long localID;
    private long parenttId;
    private String id;
    private String remoteName;
    private String syncTag;
    private String displayName;
    private StructuredName structuredName;
    private String nickName;
    private String note;
    private byte[] photo;
    private boolean starred;
    private Job job;
    private Event birthDay;
    private Event anniversary;
    private List<Email> emails = new ArrayList<>();
    private List<PhoneNumber> phoneNumbers = new ArrayList<>();
    private List<Address> addresses = new ArrayList<>();
    private List<Impp> impps = new ArrayList<>();
    private List<SipAddress> sipAddresses = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    private List<String> groups = new ArrayList<>();
    private transient boolean parentVisible = true;

    public long getLocalID() {
        return localID;
    }

    public void setLocalID(long localID) {
        this.localID = localID;
    }

    public long getParenttId() {
        return parenttId;
    }

    public void setParenttId(long parenttId) {
        this.parenttId = parenttId;
    }

    public String getId() {
        return id;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getSyncTag() {
        return syncTag;
    }

    public void setSyncTag(String syncTag) {
        this.syncTag = syncTag;
    }

    /** A new tag for this version of the contact; the server's echo of it is recognised by it. */
    public void generateSyncTag() {
        syncTag = UUID.randomUUID().toString();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public StructuredName getStructuredName() {
        return structuredName;
    }

    public void setStructuredName(StructuredName structuredName) {
        this.structuredName = structuredName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public byte[] getPhoto() {
        return photo;
    }

    /** Reads the whole stream as the photo; the caller closes it. */
    public void setPhoto(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        photo = out.toByteArray();
    }

    public boolean getStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public Event getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Event birthDay) {
        this.birthDay = birthDay;
    }

    public Event getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(Event anniversary) {
        this.anniversary = anniversary;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<Impp> getImpps() {
        return impps;
    }

    public List<SipAddress> getSipAddresses() {
        return sipAddresses;
    }

    public void addSip(SipAddress sipAddress) {
        sipAddresses.add(sipAddress);
    }

    public List<String> getURLs() {
        return urls;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void addGroup(ContactGroup group) {
        groups.add(group.getRemoteId());
    }

    public boolean isMemberOf(String groupRemoteId) {
        return groups.contains(groupRemoteId);
    }

    public void setParentVisible(boolean parentVisible) {
        this.parentVisible = parentVisible;
    }

    /** Whether the device shows the contact: its aggregate is in a visible group. */
    public boolean isVisible() {
        return parentVisible;
    }

    /** A visible contact with an e-mail address or a phone number is worth importing. */
    public boolean isImportable() {
        return isVisible() && (!emails.isEmpty() || !phoneNumbers.isEmpty());
    }
}
