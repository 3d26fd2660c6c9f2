/*
 * Draws one image tag as a small label: up to three text lines, each resting on a leader line,
 * joined by a vertical connector and marked with a dot at the anchor. The constructor sets up the
 * shared paint, builds the lines from the tag, measures width and height from them, and fixes the
 * dot position by direction. onMeasure reports those sizes and onDraw places everything around
 * centerY and anchorX. When built for a note, touches drag the view and add the normalized
 * movement to the tag's posX and posY.
 */
package com.evvaro.trueshare.activity.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.evvaro.trueshare.model.note.tag.GoodsTag;
import com.evvaro.trueshare.model.note.tag.ImageTag;
import com.evvaro.trueshare.model.note.tag.TextTag;
import com.evvaro.trueshare.util.DisplayUtil;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageTagView extends View implements View.OnTouchListener {

	/**
	 * Sizes are converted to pixels once, when the class loads, and every instance shares them.
	 */
	private final static float lineHeight = DisplayUtil.dpToPx(24);
	private final static float padding = DisplayUtil.dpToPx(8);
	private final static float tailLength = DisplayUtil.dpToPx(4);
	private final static float baselineOffset = DisplayUtil.dpToPx(4);
	private final static float textSize = DisplayUtil.spToPx(12);
	private final static float dotRadius = DisplayUtil.dpToPx(4);

	/**
	 * Copied from the tag. 0 draws the text to the right of the dot; any other value mirrors the
	 * layout to the left.
	 */
	private int direction;
	private float measuredWidth;
	private float measuredHeight;
	/**
	 * The dot sits at this height. Extra lines are spaced symmetrically above and below it.
	 */
	private float centerY;
	/**
	 * Horizontal centre of the dot, set dotRadius in from one edge so the whole dot stays inside
	 * the view.
	 */
	private float anchorX;
	/**
	 * Pointer position in the view's own coordinates at ACTION_DOWN.
	 */
	PointF touchDownPoint = new PointF();
	/**
	 * The view's position in its parent. It is refreshed after every move, so each move is applied
	 * on top of the last one.
	 */
	PointF viewStartPoint = new PointF();
	/**
	 * False from ACTION_DOWN until ACTION_UP or the first move with a nonzero offset.
	 */
	private boolean idle = true;
	private ImageTag tag;

	/**
	 * One paint serves for text, lines and dot, so measured text widths match what is drawn.
	 */
	private Paint paint = new Paint();
	private Context context;
	private List<String> lines;

	public ImageTagView(Context context, ImageTag tag, boolean isNote) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);

		// The dark shadow keeps the white text and lines readable on light images.
		paint.setShadowLayer(5, 3, 3, Color.BLACK);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		paint.setFakeBoldText(true);

		this.context = context;
		this.direction = tag.direction;
		this.tag = tag;
		// The paint must be configured before this point, because measureWidth uses its text size
		// and typeface.
		lines = buildLines(tag);
		measuredWidth = measureWidth(lines);
		measuredHeight = measureHeight(lines);
		centerY = measuredHeight / 2;
		// direction 0: text to the right of the dot
		if (direction == 0) {
			anchorX = dotRadius;
		} else {
			// Mirrored layout: the dot is at the right edge and the text runs leftwards from it.
			anchorX = measuredWidth - dotRadius;
		}

		// Only note views can be dragged; other views get no touch handling here.
		if (isNote) {
			setOnTouchListener(this);
		}
	}

	private float measureHeight(List<String> strings) {
		float h = 0;
		if (strings != null) {
			// Each line takes lineHeight plus textSize. With 3 lines that is 3 * (24dp + 12sp). An
			// empty list gives 0, so the view has no height.
			h = strings.size() * (lineHeight + textSize);
		}
		return h;
	}

	/**
	 * Yields at most three lines, in the order name, price, place. Empty parts are left
	 * out, and a price of "0" is dropped. Type 1 must be a GoodsTag and type 2 a TextTag,
	 * or the cast throws. Any other type gives an empty list.
	 */
	private List<String> buildLines(ImageTag tag) {
		List<String> result = new ArrayList<String>();
		// tag type 1: goods tag, 2: text tag
		if (tag.getTagType() == 1) {
			String nameLine = "";
			String price = "";
			String placeLine = "";

			GoodsTag goodsTag = (GoodsTag) tag;
			if (goodsTag.brandInfo != null) {
				String s = goodsTag.brandInfo.name;
				if (!TextUtils.isEmpty(s)) {
					nameLine = nameLine + s;
				}

			}
			if (goodsTag.goodsInfo != null) {
				String s = goodsTag.goodsInfo.name;
				if (!TextUtils.isEmpty(s)) {
					// The space is added even when there is no brand name, so a goods name on its
					// own starts with a space.
					nameLine = nameLine + " ";
					nameLine = nameLine + s;
				}

			}
			if (!TextUtils.isEmpty(goodsTag.price) && !"0".equals(goodsTag.price)) {
				price = price + goodsTag.price;
			}
			if (goodsTag.currency != null) {
				String s = goodsTag.currency.name;
				if (!TextUtils.isEmpty(s)) {
					// A currency name is still added when the price was dropped, so that line can
					// hold only " " plus the currency name.
					price = price + " ";
					price = price + s;
				}

			}
			if (goodsTag.country != null) {
				String zh = goodsTag.country.local_name;
				if (!TextUtils.isEmpty(zh)) {
					placeLine = placeLine + zh;
				}
			}
			if (goodsTag.city != null) {
				String zh = goodsTag.city.local_name;
				if (!TextUtils.isEmpty(zh)) {
					// A city without a country likewise leaves a leading space on the place line.
					placeLine = placeLine + " ";
					placeLine = placeLine + zh;
				}

			}

			if (!TextUtils.isEmpty(nameLine)) {
				result.add(nameLine);
			}
			if (!TextUtils.isEmpty(price)) {
				result.add(price);
			}
			if (!TextUtils.isEmpty(placeLine)) {
				result.add(placeLine);
			}
		} else if (tag.getTagType() == 2) {
			TextTag textTag = (TextTag) tag;
			if (!TextUtils.isEmpty(textTag.text)) {
				result.add(textTag.text);
			}
		}
		return result;
	}

	private float measureWidth(List<String> strings) {

		float w = 0;
		if (strings != null) {
			for (String s : strings) {
				// Dot radius, padding, text and tail side by side. At density 1, text measuring
				// 100px gives 4 + 8 + 100 + 4 = 116px.
				float a = padding + paint.measureText(s) + tailLength
						+ dotRadius;
				// The widest line sets the width. An empty list keeps w at 0.
				if (a >= w) {
					w = a;
				}
			}
		}

		return w;
	}

	public boolean isIdle() {
		return idle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (lines == null) {
			return;
		}
		// The layout is picked by line count. Zero lines, or any count over three, draws nothing.
		switch (lines.size()) {
		case 1:
			String onlyLine = lines.get(0);

			if (this.direction == 0) {
				// The baseline sits baselineOffset above the leader, so the text rests on its
				// line. The leader starts at the dot and runs tailLength past the end of the text.
				canvas.drawText(onlyLine, anchorX + padding, centerY
						- baselineOffset, paint);
				canvas.drawLine(anchorX, centerY, anchorX + padding
						+ paint.measureText(lines.get(0)) + tailLength, centerY,
						paint);
			} else {
				// The text ends padding short of the dot, and its leader starts tailLength before
				// the text.
				canvas.drawText(onlyLine, anchorX
						- paint.measureText(lines.get(0)) - padding, centerY
						- baselineOffset, paint);
				canvas.drawLine(anchorX - paint.measureText(lines.get(0))
						- padding - tailLength, centerY, anchorX, centerY,
						paint);
			}
			// The dot is drawn last so it covers the ends of the leaders.
			canvas.drawCircle(anchorX, centerY, dotRadius, paint);

			break;
		case 2:
			String upperLine = lines.get(0);

			if (this.direction == 0) {
				// Two lines sit half a lineHeight above and below centerY, and the dot sits
				// between them.
				canvas.drawText(upperLine, anchorX + padding, centerY
						- lineHeight / 2 - baselineOffset, paint);
				canvas.drawLine(anchorX, centerY - lineHeight / 2, anchorX
						+ padding + paint.measureText(lines.get(0)) + tailLength,
						centerY - lineHeight / 2, paint);
				canvas.drawText(lines.get(1), anchorX + padding, centerY
						+ lineHeight / 2 - baselineOffset, paint);
				canvas.drawLine(anchorX, lineHeight / 2 + centerY, anchorX
						+ padding + paint.measureText(lines.get(1)) + tailLength,
						lineHeight / 2 + centerY, paint);
			} else {
				canvas.drawText(upperLine, anchorX - paint.measureText(lines.get(0))
						- padding, centerY - lineHeight / 2 - baselineOffset,
						paint);
				canvas.drawLine(anchorX - paint.measureText(lines.get(0))
						- padding - tailLength, centerY - lineHeight / 2,
						anchorX, centerY - lineHeight / 2, paint);
				canvas.drawText(lines.get(1), anchorX
						- paint.measureText(lines.get(1)) - padding, centerY
						+ lineHeight / 2 - baselineOffset, paint);
				canvas.drawLine(anchorX - paint.measureText(lines.get(1))
						- padding - tailLength, lineHeight / 2 + centerY,
						anchorX, lineHeight / 2 + centerY, paint);
			}
			// 连线
			canvas.drawLine(anchorX, centerY - lineHeight / 2, anchorX, centerY
					+ lineHeight / 2, paint);
			// The connector spans both leaders and the dot marks its middle.
			canvas.drawCircle(anchorX, centerY, dotRadius, paint);

			break;
		case 3:
			String topLine = lines.get(0);

			if (this.direction == 0) {
				// Three lines sit at centerY - lineHeight, centerY and centerY + lineHeight, with
				// the dot on the middle leader.
				canvas.drawText(topLine, anchorX + padding, centerY - lineHeight
						- baselineOffset, paint);
				canvas.drawLine(anchorX, centerY - lineHeight, anchorX
						+ padding + paint.measureText(lines.get(0)) + tailLength,
						centerY - lineHeight, paint);

				canvas.drawText(lines.get(1), anchorX + padding, centerY
						- baselineOffset, paint);
				canvas.drawLine(anchorX, centerY, anchorX + padding
						+ paint.measureText(lines.get(1)) + tailLength, centerY,
						paint);
				canvas.drawText(lines.get(2), anchorX + padding, centerY
						+ lineHeight - baselineOffset, paint);
				canvas.drawLine(anchorX, lineHeight + centerY, anchorX + padding
						+ paint.measureText(lines.get(2)) + tailLength, lineHeight
						+ centerY, paint);
			} else {
				canvas.drawText(topLine, anchorX - paint.measureText(lines.get(0))
						- padding, centerY - lineHeight - baselineOffset, paint);
				canvas.drawLine(anchorX - paint.measureText(lines.get(0))
						- padding - tailLength, centerY - lineHeight, anchorX,
						centerY - lineHeight, paint);

				canvas.drawText(lines.get(1), anchorX
						- paint.measureText(lines.get(1)) - padding, centerY
						- baselineOffset, paint);
				canvas.drawLine(anchorX - paint.measureText(lines.get(1))
						- padding - tailLength, centerY, anchorX, centerY, paint);

				canvas.drawText(lines.get(2), anchorX
						- paint.measureText(lines.get(2)) - padding, centerY
						+ lineHeight - baselineOffset, paint);
				canvas.drawLine(anchorX - paint.measureText(lines.get(2))
						- padding - tailLength, lineHeight + centerY, anchorX,
						lineHeight + centerY, paint);
			}

			// 连线
			canvas.drawLine(anchorX, centerY - lineHeight, anchorX, centerY
					+ lineHeight, paint);
			// Drawn after the connector, which runs from the top leader to the bottom one.
			canvas.drawCircle(anchorX, centerY, dotRadius, paint);

			break;
		default:
			break;

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are ignored. The float sizes from the constructor are
		// truncated to whole pixels.
		this.setMeasuredDimension((int) measuredWidth, (int) measuredHeight);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Because the view follows the finger, the pointer returns to about this spot in view
			// coordinates after each move. The next offset is therefore only the latest step.
			touchDownPoint.x = event.getX();
			touchDownPoint.y = event.getY();
			viewStartPoint = new PointF(v.getX(), v.getY());
			idle = false;
			break;
		case MotionEvent.ACTION_UP:
			idle = true;
			break;
		case MotionEvent.ACTION_MOVE:
			PointF offset = new PointF(event.getX() - touchDownPoint.x,
					event.getY() - touchDownPoint.y);
			// Both axes are divided by screen width. A 54px drag on a 1080px-wide screen adds 0.05
			// to posX.
			tag.posX = tag.posX + offset.x / DisplayUtil.getScreenWidth();
			tag.posY = tag.posY + offset.y / DisplayUtil.getScreenWidth();

			// The position is truncated to whole pixels, then read back into viewStartPoint as the
			// base for the next step.
			v.setX((int) (viewStartPoint.x + offset.x));
			v.setY((int) (viewStartPoint.y + offset.y));
			viewStartPoint = new PointF(v.getX(), v.getY());

			// 有移动时 idle 置为 true
			if (offset.x != 0 || offset.y != 0) {
				idle = true;
			}
			break;
		}
		// Returning false leaves the event to the view's own onTouchEvent as well.
		return false;
	}
}
