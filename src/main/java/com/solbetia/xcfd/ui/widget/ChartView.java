/*
 * Lets the user draw chart marks by touch: horizontal and vertical lines, arrowed trend lines,
 * circles and pairs of parallel lines. setType picks the kind of shape and appends a new ShapeItem
 * to shapes when there is no current shape or the current one is finished. Touch handling only
 * records coordinates and calls invalidate, and onDraw builds the geometry. During a drag the
 * preview goes straight to the canvas; on ACTION_UP the geometry is added to the current shape's
 * Path, which stays in shapes. onDraw then marks that shape finished.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.activity.ChartShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 画线用的View
 */
public class ChartView extends FrameLayout {

    /**
     * Kind of shape used for the gesture in progress; when it is null, the current shape is not
     * drawn.
     */
    ShapeType type = ShapeType.HORIZONTAL;
    /**
     * Becomes true on the first onDraw and is never reset by this class.
     */
    public boolean drawn;

    private Paint paint;

    private List<ShapeItem> shapes;
    private int color;

    /**
     * The last touch action seen, or -1 before any gesture on the current shape; onDraw skips the
     * current shape while this is -1.
     */
    private int touchAction = -1;
    private int downX;
    private int downY;
    private int currentX;
    private int currentY;

    private ShapeItem currentShape;
    /**
     * Vertical gap in pixels between the two lines of a parallel shape.
     */
    private int parallelOffset;
    /**
     * When true, dispatchTouchEvent hands events to the normal FrameLayout path instead of
     * drawing.
     */
    public boolean touchLocked;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        color = getResources().getColor(R.color.chart_view_yellow);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1.2f));
        shapes = new ArrayList<>();

        parallelOffset = dpToPx(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawn = true;

        drawShapes(canvas, shapes);

        if (touchAction != -1 && currentShape != null && currentShape.path != null) {
            drawCurrent(canvas);

            // 标记当前图形已完成，下次 setType 时生成新的图形添加进集合
            currentShape.finished = true;
        }
    }

    /**
     * 循环绘制图形
     */
    private void drawShapes(Canvas canvas, List<ShapeItem> shapeItems) {

        if (shapeItems == null || shapeItems.size() <= 0) {
            return;
        }

        // Every item built by setType shares the view's single paint, so each item's own color has
        // to be set just before its path is drawn.
        for (int i = 0; i < shapeItems.size(); i++) {
            ShapeItem item = shapeItems.get(i);
            if (item != null && item.paint != null && item.path != null) {
                item.paint.setColor(item.color);
                canvas.drawPath(item.path, item.paint);
            }
        }

    }

    /**
     * 绘制当前图形
     */
    private void drawCurrent(Canvas canvas) {
        Path path = currentShape.path;

        if (type == null) {
            return;
        }

        if (type == ShapeType.HORIZONTAL) {

            // The line is added to the shape's Path only on ACTION_UP; during a press or drag it
            // is only previewed.
            if (touchAction == MotionEvent.ACTION_UP) {
                path.moveTo(0, currentY);
                path.lineTo(getWidth(), currentY);
                canvas.drawPath(path, paint);
            } else {
                canvas.drawLine(0, currentY, getWidth(), currentY, paint);
            }

        } else if (type == ShapeType.VERTICAL) {

            if (touchAction == MotionEvent.ACTION_UP) {
                path.moveTo(currentX, getHeight());
                path.lineTo(currentX, 0);
                canvas.drawPath(path, paint);
            } else {
                canvas.drawLine(currentX, 0, currentX, getHeight(), paint);
            }

        } else if (type == ShapeType.TENDENCY) {

            // The 5-pixel threshold on either axis keeps the drag vector non-zero before it
            // reaches rotateVector.
            if ((touchAction == MotionEvent.ACTION_MOVE || touchAction == MotionEvent.ACTION_UP)
                    && (Math.abs(currentX - downX) >= 5 || Math.abs(currentY - downY) >= 5)) {
                drawTendency(downX, downY, currentX, currentY, canvas, path);
            }

        } else if (type == ShapeType.POINT) {

            int dx = Math.abs(currentX - downX);
            int dy = Math.abs(currentY - downY);

            // A drag of 5 pixels or less on both axes draws nothing.
            if (dx <= 5 && dy <= 5) {
                return;
            } else {
                // The radius is the larger of dx and dy, centred on the press point; for example,
                // a drag of 12 across and 30 down gives radius 30.
                int radius = dx <= dy ? dy : dx;
                if (touchAction == MotionEvent.ACTION_UP) {
                    path.addCircle(downX, downY, radius, Path.Direction.CW);
                    canvas.drawPath(path, paint);
                } else {
                    canvas.drawCircle(downX, downY, radius, paint);
                }
            }

        } else if (type == ShapeType.PARALLEL) {

            if (Math.abs(currentX - downX) >= 5 || Math.abs(currentY - downY) >= 5) {
                drawParallel(downX, downY, currentX, currentY, canvas, path);
            }

        }
    }

    /**
     * Draws the dragged segment and a copy moved down by parallelOffset. Both go into path on
     * release; otherwise they are only previewed.
     */
    private void drawParallel(int startX, int startY, int endX, int endY, Canvas canvas, Path path) {

        if (touchAction == MotionEvent.ACTION_UP) {
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            canvas.drawPath(path, paint);

            path.moveTo(startX, startY + parallelOffset);
            path.lineTo(endX, endY + parallelOffset);
            canvas.drawPath(path, paint);
        } else {
            canvas.drawLine(startX, startY, endX, endY, paint);
            canvas.drawLine(startX, startY + parallelOffset, endX, endY + parallelOffset, paint);
        }

    }

    private void drawTendency(int startX, int startY, int endX, int endY, Canvas canvas, Path path) {

        double angle = Math.atan(0.4375);

        // 箭头固定长度
        double arrLength = Math.sqrt(76.25);

        int dx = endX - startX;
        int dy = endY - startY;

        // h1 and h2 are the drag direction turned by plus and minus angle and scaled to arrLength.
        // Subtracting them from the tip gives the two back corners of the arrow head.
        double[] h1 = rotateVector(dx, dy, angle, true, arrLength);
        double[] h2 = rotateVector(dx, dy, -angle, true, arrLength);

        int endPoint1X = (int) (endX - h1[0]);
        int endPoint1Y = (int) (endY - h1[1]);

        int endPoint2X = (int) (endX - h2[0]);
        int endPoint2Y = (int) (endY - h2[1]);

        if (touchAction == MotionEvent.ACTION_UP) {

            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            canvas.drawPath(path, paint);

            path.moveTo(endX, endY);
            path.lineTo(endPoint1X, endPoint1Y);
            path.lineTo(endPoint2X, endPoint2Y);
            path.close();
            canvas.drawPath(path, paint);

        } else {
            canvas.drawLine(startX, startY, endX, endY, paint);

            // The preview uses a new Path, so the shape's own path stays empty until release.
            Path arrow = new Path();
            arrow.moveTo(endX, endY);
            arrow.lineTo(endPoint1X, endPoint1Y);
            arrow.lineTo(endPoint2X, endPoint2Y);
            arrow.close();

            canvas.drawPath(arrow, paint);
        }

    }

    /**
     * Rotates (x, y) by theta radians with the standard rotation formulas. For example, (10, 0)
     * turned by pi/2 gives about (0, 10), which normalized with factor 5 becomes about (0, 5).
     */
    public double[] rotateVector(int x, int y, double theta, boolean normalized, double scalingFactor) {

        double[] rv = new double[2];
        double rotatedX = (Math.cos(theta) * x - Math.sin(theta) * y);
        double rotatedY = (Math.sin(theta) * x + Math.cos(theta) * y);

        // 仅在需要归一化时写入结果，否则返回零向量
        if (normalized) {
            double norm = Math.sqrt(rotatedX * rotatedX + rotatedY * rotatedY);
            rv[0] = rotatedX / norm * scalingFactor;
            rv[1] = rotatedY / norm * scalingFactor;
        }

        return rv;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the view is enabled and touch is not locked, every event is used here and never
        // reaches the children or super.
        if (isEnabled() && !touchLocked) {
            handleTouch(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    private void handleTouch(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                touchAction = MotionEvent.ACTION_DOWN;
                downX = (int) event.getX();
                downY = (int) event.getY();
                currentX = downX;
                currentY = downY;

                // The path is reset even after the shape is marked finished, so a new gesture with
                // no setType call in between redraws into that same shape.
                if (currentShape != null && currentShape.path != null) {

                    currentShape.path.reset();
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:

                touchAction = MotionEvent.ACTION_MOVE;
                currentX = (int) event.getX();
                currentY = (int) event.getY();

                if (currentShape != null && currentShape.path != null) {
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:

                touchAction = MotionEvent.ACTION_UP;

                if (currentShape != null && currentShape.path != null) {
                    invalidate();
                }

                break;

            default:
                break;
        }

    }

    /**
     * Updates the preview paint. The current shape takes the new color only if onDraw has not yet
     * marked it finished; passing the same color does nothing.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            paint.setColor(color);

            if (currentShape != null && !currentShape.finished) {
                currentShape.color = color;
            }
        }
    }

    /**
     * A new ShapeItem is made only when there is no current shape or it is finished; otherwise
     * only the kind changes and the undrawn shape is reused. touchAction goes back to -1 so onDraw
     * ignores the old gesture.
     */
    public void setType(ShapeType type) {
        this.type = type;
        if (currentShape == null || currentShape.finished) {
            currentShape = new ShapeItem(new Path(), paint, false, this.color);
            shapes.add(currentShape);
            touchAction = -1;
            // When the host is a ChartShareActivity, its typeCheckBox and backButton are marked
            // selected.
            if (getContext() instanceof ChartShareActivity) {
                ((ChartShareActivity) getContext()).typeCheckBox.setSelected(true);
                ((ChartShareActivity) getContext()).backButton.setSelected(true);
            }
        }
    }

    /**
     * Removes the last shape and clears the current-shape reference, so the next setType always
     * makes a fresh item. backButton is deselected once the list is empty.
     */
    public void undo() {
        if (shapes != null && shapes.size() > 0) {
            currentShape = shapes.get(shapes.size() - 1);
            shapes.remove(currentShape);
            currentShape = null;
            invalidate();
            if (getContext() instanceof ChartShareActivity) {
                ((ChartShareActivity) getContext()).typeCheckBox.setSelected(false);
            }
        }
        if (shapes != null && getContext() instanceof ChartShareActivity && shapes.size() == 0) {
            ((ChartShareActivity) getContext()).backButton.setSelected(false);
        }
    }

    /**
     * Uses the system display density and adds 0.5 before truncating. For example, 30dp at density
     * 2.0 gives 60, and 1.2dp at density 3.0 gives 4.
     */
    public int dpToPx(float dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 图形数据类
     */
    private class ShapeItem {
        Path path;
        Paint paint;
        /**
         * Set by onDraw after the shape has been drawn with a gesture; setColor and setType check
         * it.
         */
        boolean finished;
        int color;

        ShapeItem(Path path, Paint paint, boolean finished, int color) {
            this.path = path;
            this.paint = paint;
            this.finished = finished;
            this.color = color;
        }

    }

    public enum ShapeType {
        HORIZONTAL,
        VERTICAL,
        TENDENCY,
        POINT,
        PARALLEL;
    }

}
