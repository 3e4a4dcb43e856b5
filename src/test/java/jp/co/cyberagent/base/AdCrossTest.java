/*
 * Tests the ad plugin against the test server: fetching one or more zones, which identifiers are
 * added to click URLs depending on the advertising-ID tracking setting, and how a refused zone
 * comes back as an error status. Base is set up with ParrotBase, MineTest's Login plugin and
 * AdCross, and each result is awaited through BaseTestSupport.
 */
package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.base.dto.AdCrossAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class AdCrossTest extends BaseTestSupport {

    /** Google Play services as on a device whose user lets ads track them. */
    @Implements(AdvertisingIdClient.class)
    public static class TrackingAllowed {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            // The second argument is the limit-ad-tracking flag; false means the user allows
            // tracking.
            return new AdvertisingIdClient.Info("ad-id-1", false);
        }
    }

    @Test
    public void adsForEachZoneWithNoIdsWhenOptedOut() {
        // Without Google Play services the tracking setting cannot be read: the user counts as opted out.
        createBase(ParrotBase.create("app"), new MineTest.Login(), AdCross.create());
        // right() holds the successful value; left() holds the error.
        AdCrossAd ad = await(AdCross.to().getAd("zone1")).right();
        assertEquals("zone1", ad.target);
        assertEquals("browser", ad.creatives.get(0).getTargetViewOption().value);
        Uri click = Uri.parse(ad.creatives.get(0).click_url);
        assertEquals("android_app", click.getQueryParameter("os"));
        // While opted out, no device, user or Ameba id goes into the click URL.
        assertNull(click.getQueryParameter("dvc"));
        assertNull(click.getQueryParameter("du"));
        assertNull(click.getQueryParameter("amb"));

        // Ads come back in the order the zones were asked for.
        List<AdCrossAd> ads = await(AdCross.to().getAds(Arrays.asList("zone1", "zone2"))).right();
        assertEquals("zone2", ads.get(1).target);
        assertEquals(2, ads.size());
    }

    /**
     * The gms identifier package must be instrumented for Robolectric to apply the TrackingAllowed
     * shadow.
     */
    @Test
    @Config(shadows = TrackingAllowed.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
    public void idsGoOutWhenTheUserAllowsTracking() {
        createBase(ParrotBase.create("app"), new MineTest.Login(), AdCross.create());
        Uri click = Uri.parse(await(AdCross.to().getAds(Arrays.asList("zone1"))).right().get(0).creatives.get(0).click_url);
        // dvc carries the device id, du the login user id and amb the Ameba id, the last two
        // coming from the Login plugin.
        assertEquals(ParrotBase.to().getDeviceId(), click.getQueryParameter("dvc"));
        assertEquals("user1", click.getQueryParameter("du"));
        assertEquals("ameba1", click.getQueryParameter("amb"));
    }

    @Test
    public void refusedZoneGivesItsStatus() {
        createBase(AdCross.create());
        // The server refuses this zone with 404, and the failure keeps that status.
        assertEquals(404, await(AdCross.to().getAd("error-404")).left().getStatus());
    }
}
