package com.xiaomi.mitv.phone.remotecontroller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A1's region rule: the locale's country picks CN, IN or elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Test
    @Config(qualifiers = "en-rDE")
    public void otherCountriesAreNeitherChinaNorIndia() {
        assertFalse(AppConfig.isChinaOrIndia());
        assertTrue(AppConfig.isEuCountry());
    }
}
