/*
 * A seek bar that writes its progress as a percentage that follows the thumb. init reserves
 * horizontalPadding, split evenly between both sides, as room for the text at the ends of the
 * track. onDraw places the label along the track in proportion to progress, after the default
 * drawing.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.alipay.sdk.app.PayResultActivity;
import com.umeng.umcrash.R;

public class TextThumbSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    public Paint textPaint;

    public Rect textBounds = new Rect();
    public int horizontalPadding = PayResultActivity.Utils.dpToPx(75F);

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#00574B"));
        textPaint.setTextSize(PayResultActivity.Utils.spToPx(10F));
        setPadding(horizontalPadding/2,0,horizontalPadding/2,0);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String thumbText=getProgress()+"%";

        textPaint.getTextBounds(thumbText,0,thumbText.length(),textBounds);
        float percent = (float) getProgress() / getMax();
        // This simplifies to startX = x + percent * (width - horizontalPadding), which centres the
        // text on the thumb. For example, width 1000, padding 200, progress 50 of 100 and text
        // width 40 give 80 - 100 + 500 = 480, so the text spans 480..520.
        float x = (horizontalPadding - textBounds.width()) / 2;
        float correct = x-horizontalPadding*percent;
        float startX=correct+ percent *getWidth();
        // The baseline is pushed half the text height below the middle so the digits sit roughly
        // centred vertically.
        float startY = getHeight() / 2f + textBounds.height() / 2f;

        canvas.drawText(thumbText,startX,startY,textPaint);
    }
}
