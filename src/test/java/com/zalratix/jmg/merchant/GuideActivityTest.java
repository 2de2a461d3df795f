/*
 * Checks the launcher's guide screen: three pager pages with one dot indicator each, the two close
 * buttons on the last page leading to MerchantComeInActivity and then LoginActivity, and login's
 * 服务说明 link. A second test gives the device a connected wifi network and no mobile network, and
 * still expects the guide panel to be visible.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class GuideActivityTest extends BackendHarness {

    @Test
    public void guidePagesWithDotsLeadToLoginAndShopInfo() {
        GuideActivity guide = startLauncher();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        assertEquals(3, pager.getAdapter().getCount());
        // The dot container holds one child per page, matching the adapter's count of 3.
        assertEquals(3, ((ViewGroup) guide.findViewById(R.id.viewGroup)).getChildCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.lin_guide).getVisibility());

        // With smoothScroll false the pager jumps straight to the third page, so there are no
        // animation frames to idle through.
        pager.setCurrentItem(2, false);
        guide.findViewById(R.id.btn_close_guide1).performClick();
        // The guide keeps being used after this, so its second close button can still be clicked.
        follow(guide, MerchantComeInActivity.class);
        guide.findViewById(R.id.btn_close_guide2).performClick();
        LoginActivity login = follow(guide, LoginActivity.class);

        // BackendHarness.clickText searches login's whole view tree for the link by its label.
        BackendHarness.clickText(login.getWindow().getDecorView(), "服务说明");
        follow(login, ServerEduceActivity.class);
    }

    @Test
    public void aWifiOnlyDeviceShowsTheGuide() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        // Only wifi is registered, connected and available.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        GuideActivity guide = startLauncher();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.lin_guide).getVisibility());
    }
}
