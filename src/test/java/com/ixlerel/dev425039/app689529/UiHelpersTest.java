package com.ixlerel.dev425039.app689529;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    @Test
    public void timeShowsHoursFromOneHourOnAndNegativeAsZero() {
        assertEquals("0:00", TimeFormatter.format(-5));
        assertEquals("59:59", TimeFormatter.format(3599_999));
        assertEquals("1:00:00", TimeFormatter.format(3600_000));
        assertEquals("10:02:05", TimeFormatter.format(36125_000));
    }

    @Test
    public void blinkerStartedTwiceTicksOnceEveryHalfSecondUntilStopped() {
        final AtomicInteger ticks = new AtomicInteger();
        Blinker blinker = new Blinker(new Runnable() {
            @Override
            public void run() {
                ticks.incrementAndGet();
            }
        });
        blinker.start();
        blinker.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(3, ticks.get());

        blinker.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(3, ticks.get());
    }

    @Test
    public void adaptiveColumnsStayTheSameWhenTheListIsAttachedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager layout = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(layout);
        list.layout(0, 0, 1080, 100);
        root.addView(list);
        int columns = layout.getSpanCount();
        for (int i = 0; i < 3; i++) {
            root.removeView(list);
            root.addView(list);
        }
        assertEquals(columns, layout.getSpanCount());
    }
}
