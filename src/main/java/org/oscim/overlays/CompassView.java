/*
 * Draws a compass widget: a scaled dial bitmap, a two-coloured needle turned by azimuth, N/E/S/W
 * bitmaps around the rim, an accuracy disc, two rows of degree ticks and a marker pointing back
 * toward a start point. The constructor loads every bitmap and builds every Paint once, and onDraw
 * reuses them along with scratch objects such as point, needlePath, matrix and the point arrays.
 * Callers set azimuth, location, mapPosition and the tick angles through public fields, and
 * nothing beyond the dial is drawn until location is non-null. Rim positions for the labels and
 * the start marker all come from toPoint, so they share one angle convention. A null AttributeSet
 * selects editor mode, which shrinks the E/S/W bitmaps, darkens the dial and skips the accuracy
 * disc, the triangle and the ticks.
 */
package org.oscim.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;

import state.MapState;

import java.text.NumberFormat;

import widget.OverlayView;

import geo.GeoPoint;

import util.AngleUtils;

import bravavan.com.R;

import format.Formats;

public class CompassView extends OverlayView {
    /**
     * Heading in degrees. onDraw turns the needle, cross lines and N/E/S/W labels by it and
     * offsets the start marker from it.
     */
    public float azimuth;
    /**
     * Read only to find the start point and the fixedDistance setting; any null link in
     * mapPosition.viewport.locationHolder hides the start marker.
     */
    public MapState mapPosition;

    public Bitmap dialBitmap;

    public final Bitmap northBitmap;
    public final Bitmap southBitmap;
    public final Bitmap eastBitmap;
    public final Bitmap westBitmap;

    public final Bitmap markerBitmap;

    public final boolean inEditor;
    public final Paint dialPaint;
    public final Paint azimuthPaint;
    public final Paint tickFillPaint;
    public final Paint tickFillPaintDim;
    public final Paint tickStrokePaint;
    public final Paint needlePaint;
    public final Paint accuracyPaint;
    public final Paint labelPaint;
    public final Paint degreesPaint;
    public final Paint pressedPaint;
    public final Paint outlinePaint;
    /**
     * Also caps the distance to the start point, so the accuracy disc and the marker share one
     * metres-to-radius scale.
     */
    public float accuracyCap = 100; // max accuracy in m
    /**
     * Scratch output for toPoint, reused by each label and the marker within a frame.
     */
    public PointF point;
    public final Rect sourceRect;
    public Rect destRect;
    /**
     * Gate for everything drawn after the dial; while null, only the dial bitmap appears.
     */
    public Location location;
    /**
     * Base angles in degrees for the horizontal-axis and vertical-axis tick rows drawn in onDraw.
     */
    public float tickStartAngle;
    public float tickEndAngle;
    public Path needlePath;
    public Rect textBounds;
    public final RectF accuracyRect;

    public Path boundsPath = new Path();
    public Matrix matrix = new Matrix();
    /**
     * Four x,y pairs (8 floats) for the fixed triangle, before and after the matrix maps them to
     * the view center.
     */
    public float[] srcPoints;
    public float[] dstPoints;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Editor mode is detected by the missing AttributeSet rather than by any flag from the
        // caller.
        inEditor = attrs == null;

        this.dialBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.compass)).getBitmap();

        if (inEditor) {
            // 10 dp rounded to pixels, e.g. density 2 gives 20.5 truncated to 20. North keeps its
            // native size while E/S/W are scaled down to this square.
            int size = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
            this.northBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.n)).getBitmap();
            this.eastBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.e))
                    .getBitmap(), size, size, false);
            this.southBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.s))
                    .getBitmap(), size, size, false);
            this.westBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.w))
                    .getBitmap(), size, size, false);

        } else {
            this.northBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.n)).getBitmap();
            this.eastBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.e)).getBitmap();
            this.southBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.s)).getBitmap();
            this.westBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.w)).getBitmap();
        }

        this.markerBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.marker_start)).getBitmap();

        Paint greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);
        greenPaint.setAntiAlias(true);

        Paint grayPaint = new Paint();
        grayPaint.setColor(Color.GRAY);
        grayPaint.setAntiAlias(true);

        this.dialPaint = new Paint();
        this.dialPaint.setAntiAlias(true);
        if (inEditor) {
            this.dialPaint.setARGB(224, 0, 0, 0); // black, mostly opaque
        } else {
            this.dialPaint.setARGB(255, 255, 255, 255); // white, opaque
        }

        this.azimuthPaint = new Paint();
        this.azimuthPaint.setColor(Color.WHITE);
        this.azimuthPaint.setAntiAlias(true);
        this.azimuthPaint.setStrokeWidth(inEditor ? 1 : 2); // pixels

        this.tickFillPaint = new Paint();
        this.tickFillPaint.setColor(Color.LTGRAY);
        this.tickFillPaint.setAlpha(100);
        this.tickFillPaint.setStyle(Style.FILL);
        this.tickFillPaint.setAntiAlias(true);

        this.tickStrokePaint = new Paint();
        this.tickStrokePaint.setColor(Color.rgb(24, 45, 184));
        this.tickStrokePaint.setAlpha(50);
        this.tickStrokePaint.setStrokeWidth(2);
        this.tickStrokePaint.setStyle(Style.STROKE);
        this.tickStrokePaint.setAntiAlias(true);

        this.tickFillPaintDim = new Paint();
        this.tickFillPaintDim.setColor(Color.rgb(24, 24, 24));
        this.tickFillPaintDim.setAlpha(30);
        this.tickFillPaintDim.setStyle(Style.FILL);
        this.tickFillPaintDim.setAntiAlias(true);

        this.needlePaint = new Paint();
        this.needlePaint.setAntiAlias(true);

        this.labelPaint = new Paint();
        this.labelPaint.setARGB(255, 0, 0, 0); // opaque black
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextSize(9 * getResources().getDisplayMetrics().density + 0.5f); // pixels
        this.labelPaint.setTextAlign(Align.CENTER);

        this.accuracyPaint = new Paint();
        this.accuracyPaint.setColor(Color.LTGRAY);
        this.accuracyPaint.setAlpha(100);
        this.accuracyPaint.setAntiAlias(true);

        Paint centerPaint = new Paint();
        centerPaint.setColor(Color.BLACK);
        centerPaint.setAntiAlias(true);
        centerPaint.setTextSize(24 * getResources().getDisplayMetrics().density + 0.5f);
        centerPaint.setTextAlign(Align.CENTER);

        this.degreesPaint = new Paint();
        this.degreesPaint.setARGB(255, 255, 255, 255); // opaque white (for tick labels)
        this.degreesPaint.setAntiAlias(true);
        this.degreesPaint.setTextSize(11.5f * getResources().getDisplayMetrics().density + 0.5f); // pixels
        this.degreesPaint.setTextAlign(Align.RIGHT);

        this.pressedPaint = new Paint();
        this.pressedPaint.setAntiAlias(true);
        this.pressedPaint.setARGB(224, 0, 50, 200); // blue, mostly opaque
        this.pressedPaint.setStyle(Style.FILL);

        this.outlinePaint = new Paint();
        this.outlinePaint.setARGB(100, 255, 0, 0);
        this.outlinePaint.setStrokeWidth(6);
        this.outlinePaint.setStyle(Style.STROKE);
        this.outlinePaint.setAntiAlias(true);

        this.point = new PointF();
        // Covers the whole dial bitmap, so onDraw scales the full image into destRect.
        this.sourceRect = new Rect(0, 0, dialBitmap.getWidth(), dialBitmap.getHeight());
        this.destRect = new Rect();
        this.needlePath = new Path();
        this.textBounds = new Rect();
        this.accuracyRect = new RectF();

        this.srcPoints = new float[8];
        this.dstPoints = new float[8];
    }

    /**
     * Centres the bitmap on the point toPoint computes for deg, so the image's middle, not its
     * corner, lands on the rim.
     */
    public final void drawBitmapAt(Canvas canvas, Bitmap bitmap, float deg, float x, float y, Paint paint) {
        toPoint(deg, x, y, point);
        canvas.drawBitmap(bitmap, point.x - (bitmap.getWidth() / 2), point.y - (bitmap.getHeight() / 2), paint);
    }

    /**
     * Draws a full diameter through the view center, from (cx - a, cy - b) to (cx + a, cy + b), so
     * the line runs both ways along angle. At angle 0 it is vertical, and at 90 it is horizontal
     * with half-length x.
     */
    public final void drawRadial(Canvas canvas, float angle, float x, float y, Paint paint) {
        float a = x * (float) Math.sin(Math.toRadians(angle));
        float b = y * (float) Math.cos(Math.toRadians(angle));
        canvas.drawLine(getWidth() / 2.0f - a, getHeight() / 2.0f - b, getWidth() / 2.0f + a, getHeight() / 2.0f + b, paint);
    }

    /**
     * Ticks are laid out by projection: a vertical tick sits on the horizontal axis at x offset
     * radius*sin(deg), and a horizontal one sits on the vertical axis at that offset in y. Angles
     * deg and 180 - deg share a position and are told apart by size and shading.
     */
    public final void drawTick(Canvas canvas, float deg, float radius, boolean isVertical, boolean skipLabel) {
        double azmCos = Math.cos(Math.toRadians(deg));
        // The size scales with cos(deg): at 0° it is 0.045*3.3 = 0.1485*radius and at 180° it is
        // 0.045*1.3 = 0.0585*radius, so ticks on the front side look larger.
        float tickSize = (float) (0.045f * (2.3f + azmCos) * radius);

        float width;
        float height;
        if (isVertical) {
            // width and height are half-extents, because the rect spans x - width to x + width;
            // the thin side is a tenth of the long one.
            width = tickSize / 10;
            height = tickSize;
        } else {
            width = tickSize;
            height = tickSize / 10;
        }

        float ax = (float) (radius * Math.sin((float) Math.toRadians(deg)));
        float x = (getWidth() / 2.0f) + (isVertical ? ax : 0);
        float y = (getHeight() / 2.0f) + (isVertical ? 0 : ax);
        // Ticks on the front half of the dial are highlighted
        boolean isNearAzimuth = 270 <= deg || deg <= 90;
        canvas.drawRect(x - width, y - height, x + width, y + height, (isNearAzimuth) ?
                tickFillPaint : tickFillPaintDim);
        if (isNearAzimuth) canvas.drawRect(x - width, y - height, x + width, y + height,
                tickStrokePaint);
        // Callers pass skipLabel false only for the first tick of each row, so only that one gets
        // a label.
        if (skipLabel) return;
        NumberFormat numberFormat = Formats.numberFormat;
        // Formats in the default locale, e.g. 22.5 becomes "22°" or "23°" after rounding.
        String degrees = String.format("%.0f°", deg);
        this.degreesPaint.getTextBounds(degrees, 0, degrees.length(), this.textBounds);
        // degreesPaint is right-aligned, so the x given is the text's right edge. A vertical tick
        // gets its label centred below it, and a horizontal tick gets it starting tickSize + 2 px
        // to the right, with the baseline half the text height below the tick.
        canvas.drawText(degrees, x + (isVertical ? textBounds.width() / 2 : tickSize + 2 + textBounds.width()),
                y + (isVertical ? tickSize + textBounds.height() : textBounds.height() / 2),
                this.degreesPaint);
    }

    /**
     * Maps an angle to a point at distance x (horizontal) and y (vertical) from the view center.
     * deg 0 is straight up and deg 90 is to the left, so angles run counterclockwise on screen.
     * For example, deg 90 with x = 50 gives (cx - 50, cy).
     */
    public final void toPoint(float deg, float x, float y, PointF target) {
        target.x = (getWidth() / 2.0f) - (x * (float) Math.sin(Math.toRadians(deg)));
        target.y = (getHeight() / 2.0f) - (y * (float) Math.cos(Math.toRadians(deg)));
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
    }

    @Override
    public void setVisibility(int visibility) {
        // Skips the super call when the visibility has not changed.
        if (visibility != this.getVisibility()) {
            super.setVisibility(visibility);
        }
    }

    public void setAnimationOffset(long offsetMillis) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        float xCenter = getWidth() / 2.0f;
        float yCenter = getHeight() / 2.0f;
        // Radius leaves a 10 dp margin on the tighter side. For example, a 200x200 px view at
        // density 2 gives 100 - 20 + 0.5 = 80.5.
        float widgetRadius = Math.min(getWidth() / 2.0f - 10 * getResources().getDisplayMetrics().density + 0.5f,
                getHeight() / 2.0f - 10 * getResources().getDisplayMetrics().density + 0.5f);
        // The needle, cross lines, accuracy disc and ticks use 13/15 of the dial radius, e.g. 80.5
        // gives about 69.8, so they stay inside the label ring.
        float needleRadius = widgetRadius * 0.866666667f;

        // While pressed, only a filled circle is drawn, with no dial, needle or labels.
        if (isPressed()) {
            canvas.drawCircle(xCenter, yCenter, widgetRadius,
                    this.pressedPaint);
        } else {
            destRect.left = (int) (xCenter - widgetRadius);
            destRect.top = (int) (yCenter - widgetRadius);
            destRect.right = (int) (xCenter + widgetRadius);
            destRect.bottom = (int) (yCenter + widgetRadius);

            canvas.drawBitmap(this.dialBitmap, sourceRect, destRect,
                    this.dialPaint);

            if (location != null) {
                float currentAzimuth = azimuth;
                Log.d("azimuth", "azimuth: " + currentAzimuth);
                float currentDirection = AngleUtils.normalize(currentAzimuth);
                // The difference from a fixed -60° is wrapped into (-180, 180] below. Its
                // magnitude then sets how far the needle shades shift, so the shading changes as
                // the heading turns.
                float directionDiff = AngleUtils.normalize(-60) - currentDirection;

                if (directionDiff > 180) {
                    directionDiff -= 360;
                } else if (directionDiff <= -180) {
                    directionDiff += 360;
                }

                // With |diff| at most 180, the light shade 230 - adj and the dark shade 50 + adj
                // stay within 50..230. For example, adj 30 gives 200 and 80.
                int needleColorAdjustment = (int) Math.abs(directionDiff);
                double needleAngleRad = Math.toRadians(currentAzimuth);
                float needleXLength = (float) Math.sin(needleAngleRad) * needleRadius;
                float needleYLength = (float) Math.cos(needleAngleRad) * needleRadius;
                // (-lineHeight, lineWidth) is perpendicular to the needle vector (needleXLength,
                // needleYLength) and 1/8 of its length, giving the needle its side width.
                float lineWidth = needleXLength / 8;
                float lineHeight = needleYLength / 8;

                // The needle is four triangles: two form the grey half toward (+sin, +cos) and two
                // form the red half toward (-sin, -cos). Each half has a light and a dark side.
                // The red tip points the same way as toPoint at azimuth, which is where the north
                // bitmap is drawn.
                needlePath.reset();
                needlePath.moveTo(xCenter, yCenter);
                needlePath.lineTo(xCenter - lineHeight, yCenter + lineWidth);
                needlePath.lineTo(xCenter + needleXLength, yCenter + needleYLength);
                needlePath.close();


                this.needlePaint.setARGB(180, 230 - needleColorAdjustment,
                        230 - needleColorAdjustment, 230 - needleColorAdjustment); // semi transparent, grey
                canvas.drawPath(needlePath, this.needlePaint);

                needlePath.reset();
                needlePath.moveTo(xCenter, yCenter);
                needlePath.lineTo(xCenter + lineHeight, yCenter - lineWidth);
                needlePath.lineTo(xCenter + needleXLength, yCenter + needleYLength);
                needlePath.close();

                this.needlePaint.setARGB(180, 50 + needleColorAdjustment,
                        50 + needleColorAdjustment, 50 + needleColorAdjustment); // semi transparent, grey
                canvas.drawPath(needlePath, needlePaint);

                needlePath.reset();
                needlePath.moveTo(xCenter, yCenter);
                needlePath.lineTo(xCenter + lineHeight, yCenter - lineWidth);
                needlePath.lineTo(xCenter - needleXLength, yCenter - needleYLength);
                needlePath.close();

                this.needlePaint.setARGB(180, 255,
                        50 + needleColorAdjustment, 50 + needleColorAdjustment); // semi transparent, red
                canvas.drawPath(needlePath, needlePaint);

                needlePath.reset();
                needlePath.moveTo(xCenter, yCenter);
                needlePath.lineTo(xCenter - lineHeight, yCenter + lineWidth);
                needlePath.lineTo(xCenter - needleXLength, yCenter - needleYLength);
                needlePath.close();

                this.needlePaint.setARGB(180, 255, 230 - needleColorAdjustment,
                        230 - needleColorAdjustment); // semi transparent, red
                canvas.drawPath(needlePath, needlePaint);

                // These two full diameters at azimuth and azimuth + 90 make a cross aligned with
                // the needle.
                drawRadial(canvas, currentAzimuth, needleRadius, needleRadius,
                        this.azimuthPaint);
                drawRadial(canvas, currentAzimuth + 90, needleRadius, needleRadius,
                        this.azimuthPaint);

                if (!inEditor) {
                    float ar = needleRadius;
                    if (location.hasAccuracy()) {
                        // Scales the disc linearly up to the cap. For example, 25 m with a 100 m
                        // cap gives a quarter of needleRadius. With no accuracy reported, the disc
                        // fills the full needle radius.
                        ar *= Math.min(location.getAccuracy(), accuracyCap) / accuracyCap;
                    }

                    this.accuracyRect.left = xCenter - ar;
                    this.accuracyRect.top = yCenter - ar;
                    this.accuracyRect.right = xCenter + ar;
                    this.accuracyRect.bottom = yCenter + ar;

                    canvas.drawOval(this.accuracyRect, this.accuracyPaint);
                }

                // Through toPoint, each label sits on the rim at 90° steps counterclockwise from
                // north, so W lands left of N and E right of it when azimuth is 0.
                drawBitmapAt(canvas, this.northBitmap, currentAzimuth, widgetRadius, widgetRadius,
                        this.labelPaint);
                drawBitmapAt(canvas, this.westBitmap, currentAzimuth + 90, widgetRadius, widgetRadius,
                        this.labelPaint);
                drawBitmapAt(canvas, this.southBitmap, currentAzimuth + 180, widgetRadius, widgetRadius,
                        this.labelPaint);
                drawBitmapAt(canvas, this.eastBitmap, currentAzimuth + 270, widgetRadius, widgetRadius,
                        this.labelPaint);

                if (!inEditor) {
                    // Draw a fixed triangle around the center
                    float triLen = 0.5f * widgetRadius * 1.1f;
                    float triHyp = (float) Math.sqrt(2 * triLen * triLen);
                    srcPoints[0] = 0;
                    srcPoints[1] = -triHyp;
                    srcPoints[2] = triLen;
                    srcPoints[3] = triLen;
                    srcPoints[4] = 0;
                    srcPoints[5] = 0.3f * widgetRadius * 1.1f;
                    srcPoints[6] = -triLen;
                    srcPoints[7] = triLen;

                    matrix.reset();
                    // The matrix only translates, so mapPoints just adds the view center to each
                    // source pair.
                    matrix.postTranslate(xCenter, yCenter); // move the triangle to the view center

                    matrix.mapPoints(dstPoints, srcPoints);

                    boundsPath.reset();
                    boundsPath.moveTo(dstPoints[0], dstPoints[1]);
                    boundsPath.lineTo(dstPoints[2], dstPoints[3]);
                    boundsPath.lineTo(dstPoints[4], dstPoints[5]);
                    boundsPath.lineTo(dstPoints[6], dstPoints[7]);
                    boundsPath.close();


                    canvas.drawPath(boundsPath, this.outlinePaint);
                }

                if (!inEditor) {
                    // Each row has 16 ticks, and 16 × 22.5° = 360°, so the ticks go once round.
                    // Only the first tick in each row is labelled. The horizontal row begins at
                    // -tickStartAngle, and its loop steps on from +tickStartAngle.
                    drawTick(canvas, -tickStartAngle, needleRadius, false, false);
                    float angle = tickStartAngle;
                    for (int i = 1; i < 16; i++) {
                        drawTick(canvas, (angle = AngleUtils.normalize(angle + 22.5f)), needleRadius, false, true);
                    }
                    // The vertical-tick row is laid out along the horizontal axis, starting at
                    // tickEndAngle.
                    drawTick(canvas, tickEndAngle, needleRadius, true, false);
                    angle = tickEndAngle;
                    for (int i = 1; i < 16; i++) {
                        drawTick(canvas, (angle = AngleUtils.normalize(angle + 22.5f)), needleRadius, true, true);
                    }
                }

                //Draw start point information if exists
                GeoPoint startPoint = (mapPosition == null || mapPosition.viewport == null
                        || mapPosition.viewport.locationHolder == null) ?
                        null : mapPosition.viewport.locationHolder.startPoint;
                if (startPoint != null) {

                    Location startLocation = new Location("");
                    startLocation.setLatitude(startPoint.getLatitude());
                    startLocation.setLongitude(startPoint.getLongitude());
                    // Distance in metres between the current location and the start point.
                    float distance = startLocation.distanceTo(location);
                    // With fixedDistance the marker always sits on the needle circle. Otherwise it
                    // scales like the accuracy disc, e.g. 50 m of 100 m puts it at half of
                    // needleRadius, and anything past the cap clamps to the circle.
                    if (mapPosition.settings.fixedDistance) { // fixed distance
                        distance = needleRadius;
                    } else {
                        distance = needleRadius * (Math.min(distance, accuracyCap) / accuracyCap);
                    }

                    // bearingTo gives the direction from start to current, and adding 180 reverses
                    // it to point back at the start. It is measured in the label frame: if the
                    // current position is due east of the start (bearing 90), the angle is azimuth
                    // + 90, the same spot as the W label.
                    float angle = AngleUtils.normalize(currentAzimuth + 180 - startLocation.bearingTo(location));
                    Bitmap bitmap = this.markerBitmap;
                    Paint paint = this.labelPaint;
                    // Lifts the marker by a third of its height.
                    int markerShiftY = -this.markerBitmap.getHeight() / 3;
                    toPoint(angle, distance, distance, point);
                    canvas.drawBitmap(bitmap, point.x - (bitmap.getWidth() / 2),
                            markerShiftY + point.y - (bitmap.getHeight() / 2), paint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each side takes the larger of the measured size and the suggested minimum.
        int w = (getSuggestedMinimumWidth() < getMeasuredWidth()) ? getMeasuredWidth() :
                getSuggestedMinimumWidth();
        int h = (getSuggestedMinimumHeight() < getMeasuredHeight()) ? getMeasuredHeight() :
                getSuggestedMinimumHeight();
        // If one side is zero, it copies the other so the view stays square. If both are zero, the
        // size stays 0x0.
        if (h == 0) h = w;
        if (w == 0) w = h;

        setMeasuredDimension(w, h);
    }

}
