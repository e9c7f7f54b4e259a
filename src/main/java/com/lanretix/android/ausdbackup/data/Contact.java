/*
 * Mutable holder for one contact's data rows, grouped by kind into lists plus single name,
 * nickname and photo objects. The no-arg constructor creates all of these empty, so getters return
 * non-null values until a setter stores null. rawId is transient and starts at 0 unless the second
 * constructor sets it. getErrorDisplayName builds a label from the first source that yields one:
 * the structured name, then phone data1 values, then email data1 values.
 */
package com.lanretix.android.ausdbackup.data;

import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.ausdbackup.data.contact.EmailData;
import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.ausdbackup.data.contact.OrganizationData;
import com.lanretix.android.ausdbackup.data.contact.PhoneData;
import com.lanretix.android.ausdbackup.data.contact.PhotoData;
import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;
import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;
import com.lanretix.android.mamoru.commons.StringUtils;

import java.util.ArrayList;

public class Contact {

    private ArrayList<BaseData> event;

    private ArrayList<BaseData> relation;
    private ArrayList<BaseData> sipAddress;
    private ArrayList<BaseData> website;
    private ArrayList<EmailData> email;
    private ArrayList<ImData> im;

    private ArrayList<Integer> groupMembership;


    /**
     * Transient, so serializers that honour the modifier skip it; it reads back as 0.
     */
    private transient long rawId;

    private PhotoData photo;
    private ArrayList<OrganizationData> organization;
    private String accountType;
    private String accountName;
    private String customRington;
    private StructuredNameData structuredName;
    /**
     * Null until setSendToVoicemail is called, unlike starred, which starts at 0.
     */
    private Integer sendToVoicemail;
    private Integer starred;
    private BaseData nickname;
    private ArrayList<String> note;
    private ArrayList<PhoneData> phone;
    private ArrayList<StructuredPostalData> structuredPostal;

    public Contact() {
        super();
        rawId = 0;

        accountType = null;
        accountName = null;
        customRington = null;
        sendToVoicemail = null;

        starred = 0;
        structuredName = new StructuredNameData();
        email = new ArrayList<EmailData>();
        phone = new ArrayList<PhoneData>();
        structuredPostal = new ArrayList<StructuredPostalData>();
        organization =  new ArrayList<OrganizationData>();
        nickname =  new BaseData();
        event =  new ArrayList<BaseData>();
        relation =  new ArrayList<BaseData>();
        sipAddress =  new ArrayList<BaseData>();
        im =  new ArrayList<ImData>();
        website =  new ArrayList<BaseData>();
        note =  new ArrayList<String>();
        groupMembership = new ArrayList<Integer>();
        photo = new PhotoData();
    }

    public Contact(long rawId) {
        // Chains to the no-arg constructor, so every list and sub-object exists before rawId is
        // set.
        this();
        this.rawId = rawId;
    }

    /**
     * Joins two parts with one space, or returns whichever part StringUtils.isNotBlank accepts.
     * For example, ("A", "B") gives "A B". Null comes back when neither part is accepted.
     */
    private static String conbineStringWithSpace(final String name, final String furigana) {
        if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(furigana)) {
            return String.format("%s %s", name, furigana);
        } else if (StringUtils.isNotBlank(name)) {
            return name;
        } else if (StringUtils.isNotBlank(furigana)) {
            return furigana;
        }
        return null;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getCustomRington() {
        return customRington;
    }

    public ArrayList<EmailData> getEmail() {
        return email;
    }

    public ArrayList<BaseData> getEvent() {
        return event;
    }

    public ArrayList<Integer> getGroupMembership() {
        return groupMembership;
    }

    public ArrayList<ImData> getIm() {
        return im;
    }

    public BaseData getNickname() {
        return nickname;
    }

    public ArrayList<String> getNote() {
        return note;
    }

    public ArrayList<OrganizationData> getOrganization() {
        return organization;
    }

    public ArrayList<PhoneData> getPhone() {
        return phone;
    }

    public PhotoData getPhoto() {
        return photo;
    }

    public long getRawId() {
        return rawId;
    }

    public ArrayList<BaseData> getRelation() {
        return relation;
    }

    public Integer getSendToVoicemail() {
        return sendToVoicemail;
    }

    public ArrayList<BaseData> getSipAddress() {
        return sipAddress;
    }

    public Integer getStarred() {
        return starred;
    }

    public StructuredNameData getStructuredName() {
        return structuredName;
    }

    public ArrayList<StructuredPostalData> getStructuredPostal() {
        return structuredPostal;
    }

    public ArrayList<BaseData> getWebsite() {
        return website;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCustomRington(String customRington) {
        this.customRington = customRington;
    }

    public void setEmail(ArrayList<EmailData> email) {
        this.email = email;
    }

    public void setEvent(ArrayList<BaseData> event) {
        this.event = event;
    }

    public void setGroupMembership(ArrayList<Integer> groupMembership) {
        this.groupMembership = groupMembership;
    }

    public void setIm(ArrayList<ImData> im) {
        this.im = im;
    }

    public void setNickname(BaseData nickname) {
        this.nickname = nickname;
    }

    public void setNote(ArrayList<String> note) {
        this.note = note;
    }

    public void setOrganization(ArrayList<OrganizationData> organization) {
        this.organization = organization;
    }

    public void setPhone(ArrayList<PhoneData> phone) {
        this.phone = phone;
    }

    public void setPhoto(PhotoData photo) {
        this.photo = photo;
    }

    public void setRawId(long rawId) {
        this.rawId = rawId;
    }

    public void setRelation(ArrayList<BaseData> relation) {
        this.relation = relation;
    }

    /**
     * Takes an int and boxes it, so once set the field cannot return to null through this setter.
     */
    public void setSendToVoicemail(final int sendToVoicemail) {
        this.sendToVoicemail = sendToVoicemail;
    }

    public void setSipAddress(ArrayList<BaseData> sipAddress) {
        this.sipAddress = sipAddress;
    }

    /**
     * Same boxing as setSendToVoicemail; the field starts at 0, not null.
     */
    public void setStarred(final int starred) {
        this.starred = starred;
    }

    public void setStructuredName(StructuredNameData structuredName) {
        this.structuredName = structuredName;
    }

    public void setStructuredPostal(ArrayList<StructuredPostalData> structuredPostal) {
        this.structuredPostal = structuredPostal;
    }

    public void setWebsite(ArrayList<BaseData> website) {
        this.website = website;
    }

    /**
     * Tries data3 with data2 first, then data9 with data7, and returns the first pair that
     * combines to a non-null result. A null data object, or neither pair usable, gives null.
     */
    private static String getErrorDisplayName(final StructuredNameData data) {
        String displayName = null;
        if (data != null) {

            String name =  conbineStringWithSpace(data.getData3(), data.getData2());
            if (name == null) {
                name =  conbineStringWithSpace(data.getData9(), data.getData7());
            }
            if (name != null) {
                return name;
            }
        }
        return displayName;
    }

    public String getErrorDisplayName() {
        String displayName = getErrorDisplayName(getStructuredName());
        // Phones are scanned only when the name gave nothing non-blank. The loop keeps the last
        // value it read, so if every phone's data1 is blank, that blank value remains and the
        // email scan still runs.
        if (StringUtils.isBlank(displayName)) {
            ArrayList<PhoneData> phoneDatas = getPhone();
            if (phoneDatas != null) {
                for (final PhoneData curData : phoneDatas) {
                    if (curData != null) {
                        displayName = curData.getData1();
                        if (StringUtils.isNotBlank(displayName)) {
                            break;
                        }
                    }
                }
            }
        }
        if (StringUtils.isBlank(displayName)) {
            ArrayList<EmailData> emails = getEmail();
            if (emails != null) {
                for (final EmailData curData : emails) {
                    // Null entries are skipped; the first non-blank data1 ends the loop.
                    if (curData != null) {
                        displayName = curData.getData1();
                        if (StringUtils.isNotBlank(displayName)) {
                            break;
                        }
                    }
                }
            }
        }
        // Can return null or a blank string when no source yields a non-blank value.
        return displayName;
    }
}
