/*
 * Forwards a list-row click to the row's tagged OtpTagClickHandler, but only when that row's
 * next_otp view is enabled, then always sends a selection accessibility event from
 * ScreenHost.rootView.
 */
package app.token.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;

import hk.com.ayers.yins.token.R;

public final class OtpItemClickListener implements AdapterView.OnItemClickListener {
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OtpTagClickHandler viewHolder = (OtpTagClickHandler) view.getTag();
		View otpNext = view.findViewById(R.id.next_otp);
		if (viewHolder != null && otpNext.isEnabled()) {
			viewHolder.onClick(view);
		}

		ScreenHost.rootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
	}
}
