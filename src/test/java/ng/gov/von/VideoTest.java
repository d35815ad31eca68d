package ng.gov.von;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import tv.velbedex.geisha.UmsStandIn;

/** VideoActivity, the player SDK's example in the app, against the UMS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoTest {

    UmsStandIn ums;

    @Before
    public void startUms() throws Exception {
        ums = new UmsStandIn();
        // the app as installed on a device: signed
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Gives the installed package one signature, as an installed app has; the package info is
        // changed in place through Robolectric's package manager.
        installed.signatures = new Signature[]{new Signature("0102030405")};
    }

    @After
    public void stopUms() throws Exception {
        ums.close();
    }

    @Test
    public void theLiveChannelOpenedByAPushShowsTheInvalidKeyFromTheServer() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, push).setup();
        TextView status = controller.get().findViewById(R.id.video_error);
        Device.runUntil(() -> "The player key is not valid".equals(status.getText().toString()), 20000);
        assertEquals(1, ums.server.received().size());
        controller.pause().stop().destroy();
    }
}
