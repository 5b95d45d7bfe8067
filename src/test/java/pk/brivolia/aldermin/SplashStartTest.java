package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pk.brivolia.aldermin.Activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Test
    public void splashStartsWithItsLayout() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("V 1.0", ((TextView) splash.findViewById(R.id.txtvw_version)).getText().toString());
    }
}
