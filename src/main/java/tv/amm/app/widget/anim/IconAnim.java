/*
 * Pulses a view: both scales go from 1.0 to 1.45 and back while alpha fades from 0 to 1, all
 * played together.
 */
package tv.amm.app.widget.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class IconAnim extends BaseViewAnimator {

    @Override
    protected void prepare(View view) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f,1.45f,1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f,1.45f,1.0f),
               ObjectAnimator.ofFloat(view, "alpha", 0.0f,1.0f)
        );
    }
}
