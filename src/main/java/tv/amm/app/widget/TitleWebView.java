/*
 * Builds a title bar for a web screen by inflating a fixed layout into itself and finding the back
 * and option icons, the title, the close text and the option text. It then applies colours, texts,
 * icons and visibility from fields. Only the two-argument constructor, used for XML inflation,
 * fills those fields from styled attributes, while the other constructors keep the field defaults.
 * Later setters change single children.
 */
package tv.amm.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.amm.app.R;

/**
 * 头部。
 */
public class TitleWebView extends RelativeLayout {

    private ImageView back;
    private ImageView option;
    private TextView tv_title;
    private TextView tv_close;
    private RelativeLayout rootLayout;
    private TextView tv_option;

    /**
     * These defaults hold when a constructor skips attribute reading; the int fields left at 0
     * equal VISIBLE, so back, option and option text are all shown then.
     */
    private int mColor = 0x00000000;
    private int mTextColor = 0xffffffff;
    private int mOptionTextColor = 0xffffffff;
    private String mTitleText = "";
    private String mOptionText = "";
    private int back_src, option_src, back_visible, option_visible, tv_option_visible;
    /**
     * These are the class's own visibility codes, not View constants; only VISIBLE shows a child,
     * so INVISIBLE (1) and GONE (2) both end up as View.GONE.
     */
    public static int VISIBLE = 0;
    public static int INVISIBLE = 1;
    public static int GONE = 2;


    public TitleWebView(Context context) {
        super(context);
        initView(context);
    }

    public TitleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TitleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The numeric indices are positions in the TitleView styleable array, and each read falls
        // back to its given default when the attribute is absent, for example option icon
        // visibility defaults to GONE.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        mColor = array.getColor(7, 0x00000000);
        mTextColor = array.getColor(8, 0xffffffff);
        mOptionTextColor = array.getColor(4, 0xffffffff);
        mTitleText = array.getString(6);
        mOptionText = array.getString(3);
        back_src = array.getResourceId(0, R.drawable.icon_back_white);
        option_src = array.getResourceId(2, R.drawable.icon_login_close);
        back_visible = array.getInt(1, VISIBLE);
        option_visible = array.getInt(5, GONE);
        tv_option_visible = array.getInt(9, GONE);
        // Recycling here is fine because every value has already been copied into fields.
        array.recycle();

        // initView must run after the reads, since it applies the fields to the children.
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout, so the lookups below find children of
        // this view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_title_web, this);
        back = (ImageView) view.findViewById(R.id.iv_back);
        option = (ImageView) view.findViewById(R.id.iv_option);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_close = (TextView) view.findViewById(R.id.tv_close);
        tv_option = (TextView) view.findViewById(R.id.tv_option);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layout_title_bar_root);
        rootLayout.setBackgroundColor(mColor);
        tv_title.setTextColor(mTextColor);
        tv_title.setText(mTitleText);
        back.setImageResource(back_src);
        option.setImageResource(option_src);
        tv_option.setTextColor(mOptionTextColor);
        tv_option.setText(mOptionText);
        // The class's own VISIBLE/GONE flags map onto View.VISIBLE/View.GONE
        back.setVisibility(back_visible == VISIBLE ? View.VISIBLE : View.GONE);
        option.setVisibility(option_visible == VISIBLE ? View.VISIBLE : View.GONE);
        tv_option.setVisibility(tv_option_visible == VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String text) {
        // Null or empty text is ignored, leaving the current title in place.
        if (!TextUtils.isEmpty(text)) {
            tv_title.setText(text);
        }
    }

    public void setOptionIcon(int icon) {
        option.setImageResource(icon);
    }

    public void setTvOptionText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tv_option.setText(text);
        }
    }

    public void setBackClick(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setOptionClick(OnClickListener listener) {
        option.setOnClickListener(listener);
    }

    public void setTvCloseClick(OnClickListener listener) {
        tv_close.setOnClickListener(listener);
    }

    public void setTvOptionClick(OnClickListener listener) {
        tv_option.setOnClickListener(listener);
    }

    /**
     * Stores the flag as well as applying it; for example, passing INVISIBLE hides the back icon
     * with View.GONE.
     */
    public void setBackVisibility(int visible) {
        this.back_visible = visible;
        back.setVisibility(visible == VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void setOptionVisibility(int visible) {
        this.option_visible = visible;
        option.setVisibility(option_visible == VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void setTvOptionVisibility(int visible) {
        this.tv_option_visible = visible;
        tv_option.setVisibility(tv_option_visible == VISIBLE ? View.VISIBLE : View.GONE);
    }

}
