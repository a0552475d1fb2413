/*
 * Sets one ring's two texts and its step image from the shared steps table; callers pass the
 * ring's root view, and its children are looked up anew on every call.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;

/**
 * Fills a ring layout (system_ring): its title, its value and the ring image of a step. Step 0
 * shows the empty ring; step n (1 to steps.length) shows steps[n - 1].
 */
public class RingProgress {
    /**
     * Ten images, one per step; the index is step minus one.
     */
    public static final int[] steps = {R.drawable.ring_step_1, R.drawable.ring_step_2, R.drawable.ring_step_3,
            R.drawable.ring_step_4, R.drawable.ring_step_5, R.drawable.ring_step_6, R.drawable.ring_step_7,
            R.drawable.ring_step_8, R.drawable.ring_step_9, R.drawable.ring_step_10};

    public void update(View ring, String title, String value, int step) {
        ((TextView) ring.findViewById(R.id.ring_title)).setText(title);
        ((TextView) ring.findViewById(R.id.ring_value)).setText(value);
        ImageView stepView = (ImageView) ring.findViewById(R.id.ring_step);
        // A step above steps.length indexes past the table and throws. For example, step 3 shows
        // ring_step_3, and a negative step shows no image, like step 0.
        if (step > 0) {
            stepView.setImageResource(steps[step - 1]);
        } else {
            stepView.setImageDrawable(null);
        }
    }
}
