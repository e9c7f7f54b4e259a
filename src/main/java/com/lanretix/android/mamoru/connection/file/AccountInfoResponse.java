/*
 * Maps an XML document whose root element is named root into a list of contact_account entries,
 * each with an account name, account type and OS version code. The mapping is read by Simple XML's
 * Persister, as XmlRequestBase does for AccountInfoRequest.
 */
package com.lanretix.android.mamoru.connection.file;

import com.lanretix.android.mamoru.connection.okhttp.AbsAPIResponse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "root")
public class AccountInfoResponse extends AbsAPIResponse {
    private static final String TAG = AccountInfoResponse.class.getSimpleName();

    /**
     * Inline list: contact_account elements sit directly under root with no wrapper element. With
     * required=false and no entries the field keeps its initial null, so callers of
     * getContactAccount must check for null before iterating.
     */
    @ElementList(name = "root", entry = "contact_account", type = ContactAccount.class, required = false, inline = true)
    private List<ContactAccount> mContactAccount;


    public List<ContactAccount> getContactAccount() {
        return mContactAccount;
    }

    @Override
    public String toString() {
        return "AccountInfoResponse{" +
                "contact_account=" + mContactAccount +
                '}';
    }

    @Root(name = "contact_account")
    public static class ContactAccount {

        /**
         * Each child element is optional, so a missing one leaves the matching getter returning
         * null.
         */
        @Element(name = "account_name", required = false)
        private String mAccountName;
        @Element(name = "account_type", required = false)
        private String mAccountType;
        @Element(name = "OSversion_code", required = false)
        private String mOSversionCode;

        public String getAccountName() {
            return mAccountName;
        }

        public String getAccountType() {
            return mAccountType;
        }

        public String getOSversionCode() {
            return mOSversionCode;
        }
    }
}
