package tv.amm.app.widget.anim;

import android.animation.AnimatorSet;
import android.view.View;

/** Base of the view animations: a subclass fills the AnimatorSet in prepare(view). */
public abstract class BaseViewAnimator {

    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void prepare(View view);

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }

    public void start(View view) {
        mAnimatorSet = new AnimatorSet();
        prepare(view);
        mAnimatorSet.start();
    }
}
