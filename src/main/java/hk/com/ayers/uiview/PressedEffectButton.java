/*
 * Alpha follows the pressed state: 0.5 while held down, and 1 after release.
 */
package hk.com.ayers.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A button that dims while it is pressed */
public class PressedEffectButton extends Button {
	public PressedEffectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Called on every drawable state change, including press and release.
		setAlpha(isPressed() ? 0.5f : 1f);
	}
}
