/*
 * Persists the contact account chosen by the user as a JSON-encoded BaseBRContacts.AccountInfo in
 * the private preferences file "data_move_accounts". Instances come from create. The constructor
 * first moves any old Google account name entry into the current JSON entry, so later reads see a
 * single format. getSelectedContactAccount decodes that entry, setSelectedContactAccount replaces
 * it and clearSelectedContactAccount removes it.
 */
package com.lanretix.android.mamoru.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.mamoru.commons.StringUtils;

import app.contacts.query.AccountHelper;

public class ContactAccountStore extends AccountHelper
{
    private Context context = null;
    private SharedPreferences preferences = null;

    private ContactAccountStore(@NonNull Context context)
    {
        this.context = context;
        preferences = context.getSharedPreferences("data_move_accounts", Context.MODE_PRIVATE);

        // Migrate the old Google account name entry to the account entry
        if (preferences.contains("contacts_select_google_account_name"))
        {
            String name = preferences.getString("contacts_select_google_account_name", null);
            // The old entry held only a name, so it is wrapped with the account type "com.google".
            setSelectedContactAccount(new BaseBRContacts.AccountInfo(name, "com.google", 0));
            // Removing the old key makes this move run only once.
            preferences.edit().remove("contacts_select_google_account_name").apply();
        }
    }

    public static ContactAccountStore create(@NonNull Context context)
    {
        ContactAccountStore store =  new ContactAccountStore(context);
        return store;
    }

    /**
     * Returns null when nothing is selected or the stored string is empty; otherwise returns a new
     * object decoded from the JSON.
     */
    public BaseBRContacts.AccountInfo getSelectedContactAccount()
    {
        BaseBRContacts.AccountInfo result = null;

        if (preferences.contains("contacts_select_account"))
        {
            final String selectedGoogleAccount = preferences.getString("contacts_select_account", null);
            if (StringUtils.isEmpty(selectedGoogleAccount))
            {
                return result;
            }
            final Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<BaseBRContacts.AccountInfo>(){}.getType();
            result = gson.fromJson(selectedGoogleAccount, type);
        }


        return result;
    }

    public void clearSelectedContactAccount()
    {
        preferences.edit().remove("contacts_select_account").apply();
    }

    /**
     * Overwrites any earlier selection.
     */
    public void setSelectedContactAccount(BaseBRContacts.AccountInfo account)
    {
        final Gson gson = new Gson();
        final String out = gson.toJson(account);

        preferences.edit().putString("contacts_select_account", out).apply();
    }



}
