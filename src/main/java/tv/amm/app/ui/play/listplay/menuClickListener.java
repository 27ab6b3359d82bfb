package tv.amm.app.ui.play.listplay;

import android.view.View;

import tv.amm.app.data.entity.Video;

/** A tap on one of a list-player page's buttons, with the page's video and position. */
public interface menuClickListener {
    void onClickListener(Video videoListBean, int position, View view);
}
