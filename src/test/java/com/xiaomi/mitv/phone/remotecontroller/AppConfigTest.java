package com.xiaomi.mitv.phone.remotecontroller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A1's region rule: the locale's country picks CN, IN or elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaLocaleIsTheMainlandRegion() {
        assertSame(XMRCApplication.getInstance(), RuntimeEnvironment.getApplication());
        assertTrue(AppConfig.isMainlandChinaRegion());
        assertFalse(AppConfig.isIndia());
    }

    @Test
    @Config(qualifiers = "en-rIN")
    public void indiaLocaleIsIndia() {
        assertTrue(AppConfig.isIndia());
        assertTrue(AppConfig.isSupportedCountry());
    }

    @Test
    @Config(qualifiers = "en-rDE")
    public void otherCountriesAreNeitherChinaNorIndia() {
        assertFalse(AppConfig.isChinaOrIndia());
        assertTrue(AppConfig.isEuCountry());
    }
}
