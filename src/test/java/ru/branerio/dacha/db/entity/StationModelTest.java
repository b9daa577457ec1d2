/*
 * Without share templates in the JSON, a StationModel's DJ share message is just the station link,
 * and its song message is a default sentence with band and song joined by a hyphen and the station
 * name.
 */
package ru.branerio.dacha.db.entity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationModelTest {

    @Test
    public void stationWithoutShareTemplatesSharesTheDefaultTexts() throws Exception {
        StationModel station = StationModel.fromJson(new JSONObject("{ID:3321,NAME:\"Дача\",LINK:\"http://x/dacha\"}"));
        assertEquals("http://x/dacha", station.getShareDjMsg("Анна", "Иванова"));
        assertEquals("Я слушаю Band-Song на Радио Дача", station.getShareSongMsg("Band", "Song"));
    }
}
