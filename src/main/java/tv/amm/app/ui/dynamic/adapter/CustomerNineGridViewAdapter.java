/*
 * Nine-grid image adapter whose tap either goes to a custom listener or opens a full-screen image
 * viewer. Before the viewer opens, each ImageInfo receives its cell's size and its window
 * position, with the Y offset reduced by the status bar height. The large image URLs and the
 * tapped index are then passed to ImageActivity.
 */
package tv.amm.app.ui.dynamic.adapter;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.BarUtils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.amm.app.R;
import tv.amm.app.data.entity.PhotoUrl;
import tv.amm.app.widget.images.ImageActivity;

class CustomerNineGridViewAdapter extends NineGridViewAdapter {

    private boolean customerClick = false;
    private int statusHeight;
    private CustomClickListener customClick;

    public CustomerNineGridViewAdapter(Context context, List<ImageInfo> imageInfo, boolean customerClick) {
        super(context, imageInfo);
        this.customerClick = customerClick;

        // Read once at construction and subtracted from each cell's window Y.
        statusHeight = BarUtils.getStatusBarHeight();

    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        // In custom mode the viewer never opens. If no listener is set, the tap does nothing.
        if (customerClick) {
            if (customClick != null) {
                customClick.onCustomClick();
            }
            return;
        }

        for (int i = 0; i < imageInfo.size(); i++) {
            ImageInfo info = imageInfo.get(i);
            View view;

            // Images beyond the visible cells borrow the last cell's bounds. For example, with a
            // max size of 9 and 12 images, images 9 to 11 use cell 8.
            if ((i < nineGridView.getMaxSize())) {
                view = nineGridView.getChildAt(i);
            } else {
                view = nineGridView.getChildAt(nineGridView.getMaxSize() - 1);
            }

            //使用容器填充测量用
            info.imageViewWidth = view.getWidth();
            info.imageViewHeight = view.getHeight();

            int[] points = new int[2];
            view.getLocationInWindow(points);

            view.setBackgroundResource(R.drawable.shape_ff272727_13);

            info.imageViewX = points[0];
            info.imageViewY = points[1] - statusHeight;
        }

        ArrayList<PhotoUrl> photoUrlList = new ArrayList<>();
        for (int i = 0; i < imageInfo.size(); i++) {
            photoUrlList.add(new PhotoUrl(imageInfo.get(i).getBigImageUrl(), null));
        }
        ImageActivity.Companion.start(context, photoUrlList, index);
    }

    /**
     * Looks up the status bar dimension id through reflection and converts it to pixels. It
     * returns -1 if any step throws.
     */
    public int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public void setOnItemCustomClick(CustomClickListener customClick) {
        this.customClick = customClick;
    }

    public interface CustomClickListener {
        void onCustomClick();
    }
}
