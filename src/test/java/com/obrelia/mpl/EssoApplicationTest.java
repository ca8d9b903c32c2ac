package com.obrelia.mpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrelia.mpl.common.Constants;
import com.obrelia.mpl.common.config.BackendUrl;
import com.obrelia.mpl.common.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The boot: Android builds EssoApplication from the manifest and runs its onCreate. */
@RunWith(RobolectricTestRunner.class)
public class EssoApplicationTest {

    @Test
    public void bootLoadsTheKeysAndPointsTheConfigurationAtTheBackend() {
        EssoApplication application = (EssoApplication) RuntimeEnvironment.getApplication();
        assertSame(application, FirstFuelApplication.getInstance());
        assertSame(application, EssoApplication.getEssoInstance());
        // The key library's stand-in was loaded by onCreate: its getters answer, with no key text.
        assertEquals("", application.getMplApiKey());
        assertTrue(ConfigManager.get(Constants.NETWORK, Constants.APP_BASE_URL)
                .startsWith(System.getProperty(BackendUrl.PROPERTY)));
    }
}
