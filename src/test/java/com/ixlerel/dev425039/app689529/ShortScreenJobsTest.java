package com.ixlerel.dev425039.app689529;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import static org.junit.Assert.assertNull;

/** The screens that have only some of the jobs (no controls, options menu or cache actions). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShortScreenJobsTest extends ScreenJobs {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"Audioplayer_1587478221_81d20f7361", true},
                {"Audioplayer_1587478875_033c5c69bc", false},
        });
    }

    private final boolean hasTrackInfo;

    public ShortScreenJobsTest(String name, boolean hasTrackInfo) {
        super(name);
        this.hasTrackInfo = hasTrackInfo;
    }

    @Test
    @Override
    public void trackInfoForAnAssetARemoteFileAndALiveStream() {
        if (hasTrackInfo) {
            super.trackInfoForAnAssetARemoteFileAndALiveStream();
        } else {
            assertNull("the row menu offers no track info", rowAction(launch(), 0, 6));
        }
    }
}
