/*
 * Vertically centres an image span on its text line. getSize stretches the line's font metrics so
 * the drawable fits around the font's vertical centre. draw shifts the canvas so the drawable's
 * centre lands on that same point.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * 重写绘制
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The font centre sits descent - (descent - ascent)/2 from baseline y, and half the
        // drawable height is taken off for its top edge. With ascent -30, descent 10 and a
        // 40-pixel drawable: transY = y - 10 - 20 = y - 30.
        int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2; // 计算y方向的位移
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    /**
     * 重写getSize，使图片相对文字垂直居中
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int centerY = fmPaint.ascent + fontHeight / 2;
            int drawHeight = (rect.bottom - rect.top) / 2;
            // Same centre as draw uses. With ascent -30 and descent 10, centreY is -10. A 40-pixel
            // drawable sets ascent/top to -30 and descent/bottom to 10, so a drawable taller than
            // the font enlarges the line.
            fm.ascent = centerY - drawHeight;
            fm.top = fm.ascent;
            fm.bottom = centerY + drawHeight;
            fm.descent = fm.bottom;
        }
        // Width is bounds.right, which equals the drawable width only when its bounds start at 0.
        return rect.right;
    }
}
