/*
 * Custom title bar that inflates a fixed layout into itself and styles a back icon, a title, an
 * option icon and an option text. Only the two-argument constructor reads XML attributes, copying
 * them into fields that initView then applies, so those fields must be filled before initView
 * runs. Visibility of the three optional parts is kept as this class's own 0/1/2 codes, and only
 * the VISIBLE code shows a view; every other code gives View.GONE. Setters change text, icons,
 * listeners and visibility after construction.
 */
package tv.amm.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class TitleView extends RelativeLayout {
    
    /**
     * These are this class's own codes, not the View constants; the INVISIBLE code still ends up
     * as View.GONE wherever it is mapped.
     */
    public static int VISIBLE = 0;
    public static int INVISIBLE = 1;
    public static int GONE = 2;
    
    private RelativeLayout rootLayout;
    private TextView tv_title;
    private TextView tv_option;
    private int mColor = 0;
    private int mTextColor = Color.WHITE;
    private int mOptionTextColor = Color.WHITE;
    private int back_src;
    private int option_src;
    /**
     * The default 0 equals VISIBLE, so with the one- and three-argument constructors all three
     * optional views start shown.
     */
    private int back_visible;
    private int option_visible;
    private int tv_option_visible;
    private String mTitleText = "";
    private String mOptionText = "";
    
    private ImageView back;
    private ImageView option;
    
    public TitleView(Context context) {
        super(context);
        initView(context);
    }
    
    public TitleView(final Context context, AttributeSet atts) {
        super(context, atts);
        TypedArray typedArray = context.obtainStyledAttributes(atts, R.styleable.TitleView);
        // Attributes are read by their position in the TitleView styleable; the title and option
        // text stay null when the attribute is not set.
        mColor = typedArray.getColor(7, 0);
        mTextColor = typedArray.getColor(8, Color.WHITE);
        mOptionTextColor = typedArray.getColor(4, Color.WHITE);
        mTitleText = typedArray.getString(6);
        mOptionText = typedArray.getString(3);
        back_src = typedArray.getResourceId(0, R.drawable.icon_back_white);
        option_src = typedArray.getResourceId(2, R.drawable.icon_login_close);
        back_visible = typedArray.getInt(1, VISIBLE);
        option_visible = typedArray.getInt(5, GONE);
        tv_option_visible = typedArray.getInt(9, GONE);
        // Recycled before initView, which only uses the values already copied into fields.
        typedArray.recycle();
        initView(context);
    }
    
    public TitleView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        initView(context);
    }
    
    private void initView(final Context context) {
        // Inflating with this as the root attaches the layout's views to this layout, so the
        // lookups below find them inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_title, this);
        back = rootView.findViewById(R.id.iv_back);
        option = rootView.findViewById(R.id.iv_option);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_option = rootView.findViewById(R.id.tv_option);
        rootLayout = rootView.findViewById(R.id.layout_title_bar_root);
        rootLayout.setBackgroundColor(mColor);
        tv_title.setTextColor(mTextColor);
        tv_title.setText(mTitleText);
        back.setImageResource(back_src);
        option.setImageResource(option_src);
        tv_option.setTextColor(mOptionTextColor);
        tv_option.setText(mOptionText);
        back.setVisibility(back_visible == VISIBLE ? View.VISIBLE : View.GONE);
        option.setVisibility(option_visible == VISIBLE ? View.VISIBLE : View.GONE);
        tv_option.setVisibility(tv_option_visible == VISIBLE ? View.VISIBLE : View.GONE);
        
        // The default back action finishes the host, so the context must be an Activity;
        // setBackClick replaces this listener.
        back.setOnClickListener(v -> ((Activity) context).finish());
    }
    
    
    public void setTitle(String title) {
        // Null or empty text is ignored, so the title cannot be cleared through this method.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
    }
    
    public void setOptionIcon(@DrawableRes int resId) {
        this.option.setImageResource(resId);
    }
    
    
    public ImageView getOptionIcon() {
        return this.option;
    }
    
    public void setTvOptionText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tv_option.setText(text);
        }
    }
    
    public void setTvOptionTextColor(int color) {
        // Takes a color resource id, not a color value; it is resolved through the view's context.
        tv_option.setTextColor(ContextCompat.getColor(getContext(), color));
    }
    
    public void setBackClick(OnClickListener listener) {
        back.setOnClickListener(listener);
    }
    
    public void setOptionClick(OnClickListener listener) {
        option.setOnClickListener(listener);
    }
    
    public void setTvOptionClick(OnClickListener listener) {
        tv_option.setOnClickListener(listener);
    }
    
    public void setBackVisibility(int visibility) {
        // For example, setBackVisibility(INVISIBLE) passes 1, which fails the equality check and
        // hides the icon with View.GONE.
        back_visible = visibility;
        back.setVisibility(visibility == VISIBLE ? View.VISIBLE : View.GONE);
    }
    
    public void setOptionVisibility(int visibility) {
        option_visible = visibility;
        option.setVisibility(visibility == VISIBLE ? View.VISIBLE : View.GONE);
    }
    
    public void setTvOptionVisibility(int visibility) {
        tv_option_visible = visibility;
        tv_option.setVisibility(visibility == VISIBLE ? View.VISIBLE : View.GONE);
    }
    
}
