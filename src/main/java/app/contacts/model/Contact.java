/*
 * Holds one address-book entry: an id, a display name, label/value email pairs, and label/phone
 * pairs whose raw strings are wrapped in PhoneNumber at construction so each number is normalized
 * once.
 */
package app.contacts.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Contact {

    public final String contactId;

    public final String displayName;

    /**
     * Stays null when the constructor receives a null phones list.
     */
    public List<Pair<String, PhoneNumber>> phones;

    public final List<Pair<String, String>> emails;

    public Contact(String contactId, String displayName, List<Pair<String, String>> phones, List<Pair<String, String>> emails) {
        this.contactId = contactId;
        this.displayName = displayName;
        if (phones != null) {
            this.phones = new ArrayList<>();
            for (Pair<String, String> phone : phones) {
                this.phones.add(Pair.create(phone.first, new PhoneNumber(phone.second)));
            }
        }
        this.emails = emails;
    }

    @Override
    public String toString() {
        return Contact.class.getName() + " - Id: " + contactId + " Display name: " + displayName + " Emails: " + emails + " Phones: " + phones;
    }

    /**
     * Shared static map of contacts per group key; nothing here initializes it, so it is null
     * until assigned.
     */
    public static Map<String, List<Contact>> contactsByGroup;
}
