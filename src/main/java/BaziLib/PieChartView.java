/*
 * Custom view that draws a pie chart. The layout supplies the radius, an optional background
 * drawable and the text size as styled attributes; setData swaps in a list of slices and asks for
 * a redraw. onDraw sizes each slice by its share of the total and writes its label just outside
 * the rim.
 */
package BaziLib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.example.mingyisidaobaziapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 五行饼图：每项一块扇形，大小按数值，颜色按项，扇形外侧标注文字
 */
public class PieChartView extends View {
    private final float circleRadius;
    private final Drawable exampleDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<PieceDataHolder> data = new ArrayList<>();

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieChartView);
        circleRadius = a.getDimension(R.styleable.PieChartView_circleRadius, 0);
        exampleDrawable = a.getDrawable(R.styleable.PieChartView_exampleDrawable);
        // Without a textSize attribute the text is 14 sp, scaled by the user's font scale.
        paint.setTextSize(a.getDimension(R.styleable.PieChartView_textSize, 14 * getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
    }

    public void setData(List<PieceDataHolder> data) {
        // The list is kept by reference, so later changes to it appear at the next redraw.
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (exampleDrawable != null) {
            exampleDrawable.setBounds(0, 0, getWidth(), getHeight());
            exampleDrawable.draw(canvas);
        }
        float text = paint.getTextSize();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 未设半径时按视图大小取，留出外侧文字的位置
        float r = circleRadius > 0 ? circleRadius : Math.min(cx - paint.measureText("金 00.0%") - text, cy - 2 * text);
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float total = 0;
        for (PieceDataHolder piece : data) {
            total += piece.value;
        }
        // -90 degrees is the top; canvas angles grow clockwise, so slices follow the list order
        // clockwise from 12 o'clock.
        float start = -90;
        for (PieceDataHolder piece : data) {
            // Example: values 2, 1 and 1 give sweeps of 180, 90 and 90 degrees.
            float sweep = piece.value / total * 360;
            paint.setColor(piece.color);
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            // Labels on the right half are left-aligned and those on the left right-aligned, so
            // text grows away from the circle; the anchor sits half a text height past the rim,
            // and text / 3 lowers the baseline to roughly centre the text on it.
            paint.setTextAlign(Math.cos(middle) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(piece.marker, cx + (float) Math.cos(middle) * (r + text / 2),
                    cy + (float) Math.sin(middle) * (r + text / 2) + text / 3, paint);
            start += sweep;
        }
    }

    // 一块扇形：数值、颜色、标注
    public static class PieceDataHolder {
        private final float value;
        private final int color;
        private final String marker;

        public PieceDataHolder(float value, int color, String marker) {
            this.value = value;
            this.color = color;
            this.marker = marker;
        }
    }
}
