/*
 * A TextView that draws its text rotated about its centre, by an angle read from the rotate
 * attribute of its layout.
 */
package cc.caltalor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

class DegreesTextview extends TextView{
	private int rotation;
	public DegreesTextview(Context context) {
		super(context);
	}
	public DegreesTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults to 38 degrees when the attribute is missing; the one-argument constructor
		// leaves rotation at 0.
		rotation = attrs.getAttributeIntValue("http://www.ywlx.net/apk/res/easymobi", "rotate", 38);
	}
	protected void onDraw(Canvas canvas) {
		// Pivots on half the measured size, so the text turns around the view's centre.
		canvas.rotate(rotation,this.getMeasuredWidth()/2,this.getMeasuredHeight()/2);
		super.onDraw(canvas);
	}
}
