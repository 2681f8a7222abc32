/*
 * Base activity that reopens SplashActivity when any subclass resumes after the user left the app,
 * using one static flag shared by every instance.
 */
package blim.app.activities;

import android.app.Activity;
import android.content.Intent;

import de.dralalor.cityguide.SplashActivity;

public class AbstractActivity extends Activity {

    private static boolean inBackground = false;

   @Override
    public void onResume() {
        if (inBackground) {
            inBackground = false;
            Intent splash = new Intent(this, SplashActivity.class);
            // A negative request code means no result comes back to this activity.
            startActivityForResult(splash, -1);
        }
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        inBackground = true;
        super.onUserLeaveHint();
    }

}
