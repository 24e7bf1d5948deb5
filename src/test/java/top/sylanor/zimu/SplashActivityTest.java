/*
 * Runs SplashActivity on its own. With ad ids in the intent, an ad view fills its frame and the
 * activity finishes once the ad is over. Without them, it finishes at once.
 */
package top.sylanor.zimu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsTheSplashAdThenReturns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("pos_id", "3000000001").putExtra("app_id", "1110000001");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content's first child is the activity's frame, which holds the single ad view.
        assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount());
        assertFalse(activity.isFinishing());
        // Three seconds of looper time let the ad run its course and be dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesAtOnceWithoutAnAd() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No extras means null ids, so no ad can be had and the activity finishes already during
        // setup.
        assertTrue(activity.isFinishing());
    }
}
