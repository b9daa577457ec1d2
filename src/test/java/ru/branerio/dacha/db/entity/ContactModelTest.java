/*
 * A contact parsed by ContactModel.fromJson from JSON that has a city and address but no phone
 * keys must yield empty phone and phone-name lists instead of failing.
 */
package ru.branerio.dacha.db.entity;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactModelTest {

    @Test
    public void contactWithoutPhonesHasNoNumbersOrNames() throws Exception {
        ContactModel contact = ContactModel.fromJson(new JSONObject("{CITY:\"Москва\",ADDRESS:\"ул. Садовая, 1\"}"));
        assertTrue(contact.getPhonesArray().isEmpty());
        assertTrue(contact.getPhonesNamesArray().isEmpty());
    }
}
