// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.view.more;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

/**
 * The more-options sheet: cast and barrage buttons, a speed choice and brightness and volume bars.
 * The speed buttons carry the app's ids rb_speed_normal, rb_speed_onequartern, rb_speed_onehalf and
 * rb_speed_twice when the app defines them.
 */
public class ShowMoreView extends LinearLayout {
    public interface OnScreenCastButtonClickListener {
        void onScreenCastClick();
    }

    public interface OnBarrageButtonClickListener {
        void onBarrageClick();
    }

    public interface OnLightSeekChangeListener {
        void onStart(SeekBar seekBar);

        void onProgress(SeekBar seekBar, int progress, boolean fromUser);

        void onStop(SeekBar seekBar);
    }

    public interface OnVoiceSeekChangeListener {
        void onStart(SeekBar seekBar);

        void onProgress(SeekBar seekBar, int progress, boolean fromUser);

        void onStop(SeekBar seekBar);
    }

    private final Button castButton, barrageButton;
    private final RadioGroup speedGroup;
    private final SeekBar lightBar, voiceBar;

    /**
     * Builds plain text buttons and bars in code, where the Aliyun demo's more-options view
     * inflates a layout with icons, so appearance here proves nothing about the real sheet.
     */
    public ShowMoreView(Context context, AliyunShowMoreValue value) {
        super(context);
        setOrientation(VERTICAL);
        castButton = new Button(context);
        castButton.setText("cast");
        barrageButton = new Button(context);
        barrageButton.setText("barrage");
        speedGroup = new RadioGroup(context);
        String[] names = {"rb_speed_normal", "rb_speed_onequartern", "rb_speed_onehalf", "rb_speed_twice"};
        SpeedValue[] speeds = SpeedValue.values();
        for (int i = 0; i < names.length; i++) {
            RadioButton b = new RadioButton(context);
            int id = getResources().getIdentifier(names[i], "id", context.getPackageName());
            b.setId(id != 0 ? id : generateViewId());
            b.setText(speeds[i].value + "x");
            speedGroup.addView(b);
            if (value != null && speeds[i].value == value.getSpeed()) b.setChecked(true);
        }
        lightBar = new SeekBar(context);
        lightBar.setMax(255);
        voiceBar = new SeekBar(context);
        voiceBar.setMax(100);
        if (value != null) voiceBar.setProgress(value.getVolume());
        addView(castButton);
        addView(barrageButton);
        addView(speedGroup);
        addView(lightBar);
        addView(voiceBar);
    }

    public void setOnScreenCastButtonClickListener(OnScreenCastButtonClickListener l) {
        castButton.setOnClickListener(v -> l.onScreenCastClick());
    }

    public void setOnBarrageButtonClickListener(OnBarrageButtonClickListener l) {
        barrageButton.setOnClickListener(v -> l.onBarrageClick());
    }

    public void setOnSpeedCheckedChangedListener(RadioGroup.OnCheckedChangeListener l) {
        speedGroup.setOnCheckedChangeListener(l);
    }

    /** 0 to 255. */
    public void setBrightness(int brightness) {
        lightBar.setProgress(brightness);
    }

    /** 0.0 to 1.0. */
    public void setVoiceVolume(float volume) {
        voiceBar.setProgress((int) (volume * 100));
    }

    public void setOnLightSeekChangeListener(OnLightSeekChangeListener l) {
        lightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean u) { l.onProgress(s, p, u); }

            public void onStartTrackingTouch(SeekBar s) { l.onStart(s); }

            public void onStopTrackingTouch(SeekBar s) { l.onStop(s); }
        });
    }

    public void setOnVoiceSeekChangeListener(OnVoiceSeekChangeListener l) {
        voiceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean u) { l.onProgress(s, p, u); }

            public void onStartTrackingTouch(SeekBar s) { l.onStart(s); }

            public void onStopTrackingTouch(SeekBar s) { l.onStop(s); }
        });
    }
}
