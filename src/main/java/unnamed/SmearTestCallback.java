/*
 * Builds the horizontal smear test when the tip dialog is dismissed. It inflates the layout and
 * stores the view and its five squares on the activity through static setters. It then gives each
 * square an endless left-to-right move and adds the view to the activity's container. The activity
 * later reads these stored views back to clear them, so they must be set before the first click.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivelia.tvman.activity.SmearTestActivity;
import com.brivelia.wifianalyze.R;

/**
 * Starts the smear test once its tip is closed: the five white squares cross the black screen from
 * left to right at five speeds. The activity's first click clears them for the downward test.
 */
public class SmearTestCallback implements DialogInterface.OnDismissListener {
    /**
     * The screen whose fields this callback fills.
     */
    private SmearTestActivity activity;

    public SmearTestCallback(SmearTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SmearTestActivity.setCurrentView(activity, LayoutInflater.from(SmearTestActivity.getActivityContext(activity))
                .inflate(R.layout.smear_test_horizontal_translate, null));
        SmearTestActivity.setFirstImage(activity, (ImageView) SmearTestActivity.getCurrentView(activity).findViewById(R.id.smear_test_first));
        SmearTestActivity.setSecondImage(activity, (ImageView) SmearTestActivity.getCurrentView(activity).findViewById(R.id.smear_test_second));
        SmearTestActivity.setThirdImage(activity, (ImageView) SmearTestActivity.getCurrentView(activity).findViewById(R.id.smear_test_third));
        SmearTestActivity.setFourthImage(activity, (ImageView) SmearTestActivity.getCurrentView(activity).findViewById(R.id.smear_test_fourth));
        SmearTestActivity.setFifthImage(activity, (ImageView) SmearTestActivity.getCurrentView(activity).findViewById(R.id.smear_test_fifth));
        // Same speeds as the downward test: 5000 ms for the first square down to 1000 ms for the fifth.
        ImageView[] images = { SmearTestActivity.getFirstImage(activity), SmearTestActivity.getSecondImage(activity),
                SmearTestActivity.getThirdImage(activity), SmearTestActivity.getFourthImage(activity),
                SmearTestActivity.getFifthImage(activity) };
        // Each square moves from its own x offset to the screen width at a fixed y; square i takes
        // 5000 - i * 1000 ms, so i = 2 gives 3000 ms.
        for (int i = 0; i < images.length; i++) {
            images[i].setAnimation(TranslateAnimationFactory.create(images[i].getX(),
                    SmearTestActivity.getScreenWidth(activity), images[i].getY(), images[i].getY(), 5000 - i * 1000));
        }
        // Added last: the animations were only set, not started, so each one begins when its
        // square is first drawn inside the container.
        SmearTestActivity.getContainer(activity).addView(SmearTestActivity.getCurrentView(activity),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
