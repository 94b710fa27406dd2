/*
 * A custom view that shows a live multitouch test. onTouchEvent keeps one TouchPoint per pointer
 * id in the pointers list, recording position, path history, velocity and the pressed flag, and
 * then calls invalidate. onDraw reads that shared state to draw a header with the current and peak
 * pointer counts, each pressed pointer's coordinates, its traced path, a velocity line, a
 * full-screen crosshair and rings. onMeasure has to run before drawing, because it sets lineHeight
 * from the text metrics, and lineHeight is 0 until then.
 */
package com.synotra.asipro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.synotra.asipro.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class MultiTouchView extends View {
	private final Paint textPaint;
	private final Paint gridPaint;
	private final Paint redFillPaint;
	private final Paint ringPaint;
	private final Paint linePaint;
	private final Paint redPaint;
	private final Paint greenPaint;
	private final Paint bluePaint;
	private final Paint yellowPaint;
	private final Paint magentaPaint;
	private final Paint cyanPaint;
	private final Paint darkBluePaint;
	private final Paint lightBluePaint;

	private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

	private int lineHeight;
	private boolean touching;
	/**
	 * Indexed by pointer id, so index i holds the pointer whose id is i. Shown code only adds
	 * entries and never removes them.
	 */
	private final ArrayList pointers = new ArrayList();

	/**
	 * Ring radius in pixels, read from a dimension resource.
	 */
	private final int circleRadius;
	/**
	 * Highest pointer count seen since the last ACTION_DOWN.
	 */
	private int maxPointers;
	/**
	 * Pointer count of the latest event, or 0 after ACTION_UP or ACTION_CANCEL.
	 */
	private int currentPointers;

	final ScreenTest screenTest;

	public MultiTouchView(ScreenTest activity, Context context) {
		super(context);

		screenTest = activity;
		circleRadius = getResources().getDimensionPixelSize(R.dimen.multitouch_test_circle);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// 10 density-independent units turned into pixels; a density of 2 gives 20 px text.
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
		textPaint.setARGB(0xff, 0xff, 0xff, 0xff);

		gridPaint = new Paint();
		gridPaint.setAntiAlias(false);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setARGB(0x80, 0xff, 0xff, 0xff);

		redFillPaint = new Paint();
		redFillPaint.setAntiAlias(false);
		redFillPaint.setARGB(0xc0, 0xff, 0x00, 0x00);

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setARGB(0xc0, 0xff, 0xff, 0xff);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(4);

		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setARGB(0xc0, 0xff, 0x00, 0x00);
		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setStrokeWidth(6);

		greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setARGB(0xc0, 0x00, 0xff, 0x00);
		greenPaint.setStyle(Paint.Style.STROKE);
		greenPaint.setStrokeWidth(6);

		bluePaint = new Paint();
		bluePaint.setAntiAlias(true);
		bluePaint.setARGB(0xc0, 0x00, 0x00, 0xff);
		bluePaint.setStyle(Paint.Style.STROKE);
		bluePaint.setStrokeWidth(6);

		yellowPaint = new Paint();
		yellowPaint.setAntiAlias(true);
		yellowPaint.setARGB(0xc0, 0xff, 0xff, 0x00);
		yellowPaint.setStyle(Paint.Style.STROKE);
		yellowPaint.setStrokeWidth(6);

		magentaPaint = new Paint();
		magentaPaint.setAntiAlias(true);
		magentaPaint.setARGB(0xc0, 0xff, 0x00, 0xff);
		magentaPaint.setStyle(Paint.Style.STROKE);
		magentaPaint.setStrokeWidth(6);

		cyanPaint = new Paint();
		cyanPaint.setAntiAlias(true);
		cyanPaint.setARGB(0xc0, 0x00, 0xff, 0xff);
		cyanPaint.setStyle(Paint.Style.STROKE);
		cyanPaint.setStrokeWidth(6);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setARGB(0xff, 0xff, 0xff, 0xff);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);

		darkBluePaint = new Paint();
		darkBluePaint.setAntiAlias(false);
		darkBluePaint.setARGB(0xff, 0x00, 0x00, 0xc0);

		lightBluePaint = new Paint();
		lightBluePaint.setAntiAlias(false);
		lightBluePaint.setARGB(0xff, 0x00, 0x60, 0xff);

		linePaint.setStyle(Paint.Style.STROKE);
		// From here on, linePaint draws with a width of 1 rather than the 2 set above.
		linePaint.setStrokeWidth(1);
		// Adds an entry for pointer id 0 so that ACTION_DOWN's pointers.get(0) has an element to
		// read.
		TouchPoint firstPoint = new TouchPoint();
		firstPoint.velocityTracker = VelocityTracker.obtain();
		pointers.add(firstPoint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The width is split into seven header columns: the first shows the pointer counts and the
		// next six show pointer coordinates. A 1080 px wide view gives 154 px columns.
		final int width = getWidth() / 7;
		// The ascent is negative, so this puts the first text baseline just low enough for the
		// glyphs to start 1 px below the top.
		int y = -fontMetrics.ascent + 1;
		final int xSkip = lineHeight;
		int pointerNo = pointers.size();
		canvas.drawRect(0, 0, width - 1, lineHeight, gridPaint);
		canvas.drawText(" P: " + currentPointers + " / " + maxPointers, 1, y, textPaint);

		for (int i = 0; i < pointerNo; i++) {
			final TouchPoint pointer = (TouchPoint) pointers.get(i);
			// After ACTION_UP or ACTION_CANCEL, touching is false, so no pointer is drawn;
			// otherwise only pointers still pressed are drawn.
			if (!touching || !pointer.pressed)
				continue;

			Paint paint;
			// i is the pointer id. Ids 5 and above all use the last column and cyan, so their
			// header text overlaps.
			switch (i) {
			case 0:
				canvas.drawRect(width, 0, width * 2 - 1, lineHeight * 2, gridPaint);
				canvas.drawText(" X1: " + pointer.touchX, width + 1, y, textPaint);
				canvas.drawText(" Y1: " + pointer.touchY, width + 1, y + xSkip, textPaint);
				paint = redPaint;
				break;
			case 1:
				canvas.drawRect(width * 2, 0, width * 3 - 1, lineHeight * 2, gridPaint);
				canvas.drawText(" X2: " + pointer.touchX, width * 2 + 1, y, textPaint);
				canvas.drawText(" Y2: " + pointer.touchY, width * 2 + 1, y + xSkip, textPaint);
				paint = greenPaint;
				break;
			case 2:
				canvas.drawRect(width * 3, 0, width * 4 - 1, lineHeight * 2, gridPaint);
				canvas.drawText(" X3: " + pointer.touchX, width * 3 + 1, y, textPaint);
				canvas.drawText(" Y3: " + pointer.touchY, width * 3 + 1, y + xSkip, textPaint);
				paint = bluePaint;
				break;
			case 3:
				canvas.drawRect(width * 4, 0, width * 5 - 1, lineHeight * 2, gridPaint);
				canvas.drawText(" X4: " + pointer.touchX, width * 4 + 1, y, textPaint);
				canvas.drawText(" Y4: " + pointer.touchY, width * 4 + 1, y + xSkip, textPaint);
				paint = yellowPaint;
				break;
			case 4:
				canvas.drawRect(width * 5, 0, width * 6 - 1, lineHeight * 2, gridPaint);
				canvas.drawText(" X5: " + pointer.touchX, width * 5 + 1, y, textPaint);
				canvas.drawText(" Y5: " + pointer.touchY, width * 5 + 1, y + xSkip, textPaint);
				paint = magentaPaint;
				break;
			default:
				canvas.drawRect(width * 6, 0, width * 7 - 1, lineHeight * 2, gridPaint);
				canvas.drawText(" X6: " + pointer.touchX, width * 6 + 1, y, textPaint);
				canvas.drawText(" Y6: " + pointer.touchY, width * 6 + 1, y + xSkip, textPaint);
				paint = cyanPaint;
				break;
			}

			// The colour paints are shared across frames. A width of 1 is used for the trace and
			// the crosshair, and it is set back to 6 below for the dot and outer ring.
			paint.setStrokeWidth(1);
			float historyNextX = 0;
			float historyNextY = 0;
			float traceX = 0;
			float traceY = 0;
			boolean haveTrace = false;
			boolean haveHistory = false;
			final int itemCount = pointer.historyX.size();

			linePaint.setARGB(0xff, 0x80, 0xff, 0xff);
			// Draws one segment per pair of consecutive valid samples; ptraceX/ptraceY and
			// phaveHistory hold the previous sample. For history [a, b, NaN, c], only a-b is
			// drawn, and c starts a new trace.
			for (int in = 0; in < itemCount; in++) {
				final float ptraceX = historyNextX;
				final float ptraceY = historyNextY;
				final boolean phaveHistory = haveHistory;
				historyNextX = (Float) pointer.historyX.get(in);
				historyNextY = (Float) pointer.historyY.get(in);
				// NaN marks a lifted pointer and breaks the trace
				if (Float.isNaN(historyNextX)) {
					haveHistory = false;
					continue;
				}
				haveHistory = true;
				traceX = historyNextX;
				traceY = historyNextY;
				if (!phaveHistory)
					continue;

				haveTrace = true;
				canvas.drawLine(ptraceX, ptraceY, historyNextX, historyNextY, paint);
				canvas.drawPoint(ptraceX, ptraceY, linePaint);
			}
			// Velocity is in pixels per millisecond (see computeCurrentVelocity(1)), so
			// multiplying by 16 draws the distance covered in about 16 ms from the last traced
			// point.
			if (haveTrace) {
				if (pointer.velocityTracker != null) {
					linePaint.setARGB(0xff, 0xff, 0x40, 0x80);
					canvas.drawLine(traceX, traceY, traceX + pointer.velocityTracker.getXVelocity(i) * 16, traceY + pointer.velocityTracker.getYVelocity(i) * 16, linePaint);
				}
				else
					canvas.drawPoint(traceX, traceY, linePaint);
			}

			// A full-height vertical line and a full-width horizontal line cross at the touch
			// point.
			canvas.drawLine(pointer.touchX, getHeight(), pointer.touchX, 0, paint);
			canvas.drawLine(0, pointer.touchY, getWidth(), pointer.touchY, paint);
			paint.setStrokeWidth(6);
			canvas.drawPoint(pointer.touchX, pointer.touchY, paint);
			canvas.drawCircle(pointer.touchX, pointer.touchY, circleRadius, ringPaint); 
			canvas.drawCircle(pointer.touchX, pointer.touchY, circleRadius + 4, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		textPaint.getFontMetricsInt(fontMetrics);
		// Text height plus 2 px of padding; an ascent of -16 and a descent of 4 give 22.
		lineHeight = -fontMetrics.ascent + fontMetrics.descent + 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For pointer events the action also carries the pointer index in its upper bits. That is
		// why ACTION_DOWN and ACTION_UP are compared directly while the pointer down and up cases
		// are masked first.
		final int action = event.getAction();
		int pointerNo = pointers.size();
		try {
			int i;

			// A new gesture resets every known pointer: history cleared, a fresh tracker, all
			// released except id 0, and the peak count set back to zero.
			if (action == MotionEvent.ACTION_DOWN) {
				for (i = 0; i < pointerNo; i++) {
					final TouchPoint pointer = (TouchPoint) pointers.get(i);
					pointer.historyX.clear();
					pointer.historyY.clear();
					pointer.velocityTracker = VelocityTracker.obtain();
					pointer.pressed = false;
				}
				((TouchPoint) pointers.get(0)).pressed = true;
				maxPointers = 0;
			}

			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				// Turns the pointer index held in the action bits into a pointer id. The list
				// grows until that id is a valid index: with 2 entries and id 4, entries for ids
				// 2, 3 and 4 are added.
				final int pointerId = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				while (pointerNo <= pointerId) {
					final TouchPoint pointer = new TouchPoint();
					pointer.velocityTracker = VelocityTracker.obtain();
					pointers.add(pointer);
					pointerNo++;
				}
				final TouchPoint pointer = (TouchPoint) pointers.get(pointerId);
				pointer.velocityTracker = VelocityTracker.obtain();
				pointer.pressed = true;
			}

			final int count = event.getPointerCount();

			// On ACTION_UP or ACTION_CANCEL the current count drops to 0, but maxPointers keeps
			// its peak.
			touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			currentPointers = touching ? count : 0;
			if (maxPointers < currentPointers)
				maxPointers = currentPointers;
			// For each pointer in the event, the whole event is fed to its tracker, then the
			// batched historical samples and finally the current position are appended.
			for (i = 0; i < count; i++)
				try {
					final TouchPoint pointer = (TouchPoint) pointers.get(event.getPointerId(i));
					pointer.velocityTracker.addMovement(event);
					// Units of 1 make the later getXVelocity/getYVelocity values pixels per
					// millisecond.
					pointer.velocityTracker.computeCurrentVelocity(1);

					final int HistoryCount = event.getHistorySize();
					for (int h = 0; h < HistoryCount; h++) {
						pointer.historyX.add(event.getHistoricalX(i, h));
						pointer.historyY.add(event.getHistoricalY(i, h));
					}
					pointer.historyX.add(event.getX(i));
					pointer.historyY.add(event.getY(i));
					pointer.touchX = (int) event.getX(i);
					pointer.touchY = (int) event.getY(i);
				} catch (final Exception ex) {
				}
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
				final TouchPoint pointer = (TouchPoint) pointers.get(event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				// The NaN sample ends this pointer's trace segment in onDraw, so a later press
				// starts a separate line.
				pointer.historyX.add(Float.NaN);
				pointer.historyY.add(Float.NaN);
				pointer.pressed = false;
			}
			// When the last finger lifts, every pointer still in the event is released.
			if (action == MotionEvent.ACTION_UP)
				for (i = 0; i < count; i++) {
					final TouchPoint pointer = (TouchPoint) pointers.get(event.getPointerId(i));
					if (pointer.pressed)
						pointer.pressed = false;
				}
		} catch (final Exception e) {
			// Any other failure is reported under "ScreenTest"/"onTouch", and the view still
			// redraws and consumes the event.
			FlurryAgent.onError("ScreenTest", "onTouch", e);
		}

		invalidate();
		// Returning true claims the gesture, so this view keeps receiving its later move and up
		// events.
		return true;
	}
}
