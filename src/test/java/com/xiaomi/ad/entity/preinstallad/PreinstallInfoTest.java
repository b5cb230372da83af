package com.xiaomi.ad.entity.preinstallad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad library's entities: an ad read from its JSON is valid only inside its time window. */
@RunWith(RobolectricTestRunner.class)
public class PreinstallInfoTest {
    private static String ad(long start, long end) {
        return "{\"packageName\":\"com.example.game\",\"title\":\"Game\",\"adControl\":{\"startTimeInMills\":" + start
                + ",\"endTimeInMills\":" + end + "},\"jumpControl\":{\"mode\":2,\"callee\":\"market\"}}";
    }

    @Test
    public void adIsValidInsideItsWindowOnly() {
        long now = System.currentTimeMillis();
        PreinstallInfo current = PreinstallInfo.deserialize(ad(now - 1000, now + 60000));
        assertEquals("com.example.game", current.getPackageName());
        assertEquals(2, current.getMode());
        assertEquals("market", current.getCallee());
        assertTrue(current.getPassback().contains("com.example.game"));
        assertFalse(current.isInvalid());
        assertTrue(PreinstallInfo.deserialize(ad(now - 60000, now - 1000)).isInvalid());
        assertNull(PreinstallInfo.deserialize("{not json"));
    }

    @Test
    public void responseSucceedsOnlyWithStatusZero() {
        assertTrue(PreinstallAdResponse.deserialize("{\"status\":0,\"code\":5}").isSuccessful());
        assertFalse(PreinstallAdResponse.deserialize("{\"code\":5}").isSuccessful());
    }
}
