/*
 * Tests StationInfoModel parsing and stream URL building. getStreamUrl's flag picks the
 * lower-quality stream when true and the higher one when false, and appends a UID parameter plus
 * an ID parameter that must equal MD5 of a fixed prefix followed by that UID. Records without an
 * ID parse to null, while a current song missing its keys throws JSONException.
 */
package ru.branerio.dacha.db.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import by.soldeto.lib.helper.hash.MD5;

@RunWith(RobolectricTestRunner.class)
public class StationInfoModelTest {

    private static StationInfoModel parse(String json) throws Exception {
        return StationInfoModel.fromJson(new JSONObject(json));
    }

    @Test
    public void picksStreamByQualityAndAddsDeviceParameters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The entry with an empty QUALITY is expected to be skipped, leaving 128 for false and 64
        // for true.
        StationInfoModel info = parse("{ID:7,STREAMS:[{QUALITY:\"\",URL:\"http://x/skip\"},"
                + "{QUALITY:64,URL:\"http://x/low\"},{QUALITY:128,URL:\"http://x/high\"}]}");
        String high = info.getStreamUrl(context, false);
        String low = info.getStreamUrl(context, true);
        assertTrue(high, high.startsWith("http://x/high?UID="));
        assertTrue(low, low.startsWith("http://x/low?UID="));
        // The UID lies between "UID=" and "&ID="; adding 4 skips the "UID=" text itself.
        String uid = high.substring(high.indexOf("UID=") + 4, high.indexOf("&ID="));
        assertEquals(MD5.create("SALT_PLACEHOLDER" + uid), high.substring(high.indexOf("&ID=") + 4));
    }

    @Test
    public void md5HashesEveryByteOfTextBeyondAscii() throws Exception {
        // Checks MD5.create on Cyrillic input against a fixed digest, so characters outside ASCII
        // must be hashed over all their bytes.
        assertEquals("abe7c0fd4812cccca60438fb98d3bf6d", MD5.create("Дача"));
    }

    @Test
    public void recordWithoutIdOrBrokenSongIsRejected() throws Exception {
        assertNull(parse("{NAME:\"x\"}"));
        try {
            parse("{ID:1,CURRENTSONG:{SONGNAME:\"s\"}}");
            throw new AssertionError("a song without its keys must fail the parse");
        } catch (org.json.JSONException expected) {
        }
        // STREAMS given as a string instead of an array, and STREAMS left out, both give a null
        // URL rather than an exception.
        assertNull(parse("{ID:1,STREAMS:\"[]\"}").getStreamUrl(RuntimeEnvironment.getApplication(), false));
        assertNull(parse("{ID:1}").getStreamUrl(RuntimeEnvironment.getApplication(), false));
    }
}
