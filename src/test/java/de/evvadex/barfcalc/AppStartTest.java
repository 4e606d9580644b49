/*
 * Starts the app as the launcher does, from the manifest's launch intent, and checks that the dog
 * form, the application class, the ad request and the first-launch notice are in place. It then
 * saves the drawn window as a PNG; native graphics mode makes the bitmap hold rendered pixels.
 */
package de.evvadex.barfcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdRequest;

import de.evvadex.barfcalc.helper.Screenshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the manifest's launcher intent opens the dog form with the real application. Also
 * the README's start command, which writes a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is known only by name from the manifest, hence the unchecked cast;
        // building with the same intent gives the activity what the launcher would.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherShowsDogFormNoticeAndAd() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.getApplication() instanceof BarfCalcApplication);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.genderSpinner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dogWeightTextField).getVisibility());
        // The ad view is expected to carry its AdRequest as tag.
        assertTrue(activity.findViewById(R.id.adView).getTag() instanceof AdRequest);

        // First launch: the notice with the three books, as HTML with links
        DogFormTest.assertLatestIsNoticeWithBooks(activity);

        Bitmap bitmap = new Screenshot(activity.getWindow().getDecorView()).snap();
        // A relative path, so the file lands under target in the working directory, which must
        // exist; PNG ignores the quality value.
        File picture = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + picture.getAbsolutePath());
    }
}
