// Stand-in for MagicIndicator (as this app imports it), written for this app: the mark under the selected title.
package apple.ultra.indicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /** The title view now selected; the indicator draws under its bounds. */
    void onTitleSelected(View titleView);
}
