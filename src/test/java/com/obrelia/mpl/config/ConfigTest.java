/*
 * Checks that Config's feature queries read the SdkConfig set on FirstFuelApplication. Without
 * one, the PayPal and Visa checks report false; once one is set, its flags and allowed card types
 * decide each answer. The second test shows that a screen counts as customized only after its
 * class name is put in the SdkConfig's customized-activities map.
 */
package com.obrelia.mpl.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Feature checks read from the SdkConfig that the host app hands to the SDK. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = TestApplication.class)
public class ConfigTest {

    @Test
    public void featuresFollowTheSdkConfigAndAreOffWithoutOne() {
        // These run before setSdkConfig, so they show the answers without a host configuration.
        assertFalse(Config.isPaypalSupported());
        assertFalse(Config.isVisaCardSupported());
        SdkConfig sdkConfig = new SdkConfig();
        sdkConfig.setPaypalEnabled(true);
        sdkConfig.setmIsTabBarEnabled(true);
        // As the configuration's "[VISA, MASTERCARD]" may read: case and spaces vary.
        sdkConfig.setAllowedCardTypes(Arrays.asList("VISA", " mastercard"));
        FirstFuelApplication.getInstance().setSdkConfig(sdkConfig);
        assertTrue(Config.isPaypalSupported());
        assertTrue(Config.isBottomTabBarViewEnbaled());
        // The secure PIN flag was never set on this SdkConfig, so it reads false.
        assertFalse(Config.isSecurePinRequired());
        assertTrue(Config.isVisaCardSupported());
        assertTrue(Config.isMastercardCardSupported());
        assertFalse(Config.isAMEXCardSupported());
    }

    @Test
    public void aScreenIsCustomizedOnlyWhenTheHostNamesIt() {
        SdkConfig sdkConfig = new SdkConfig();
        FirstFuelApplication.getInstance().setSdkConfig(sdkConfig);
        assertFalse(Config.isCustomizedActivity(String.class));
        // The match is on the stored fully qualified class name, given here under key 1.
        sdkConfig.getCustomizedActivities().put(1, String.class.getName());
        assertTrue(Config.isCustomizedActivity(String.class));
    }
}
