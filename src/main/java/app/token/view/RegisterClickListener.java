/*
 * One click handler serves both RegisterFragment buttons, chosen by mode. Mode 0 empties the two
 * input fields. Any other mode hides the input area, shows the frame layout and puts a new
 * TokenViewFragment into the token view container.
 */
package app.token.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import hk.com.ayers.yins.token.R;

public final class RegisterClickListener implements View.OnClickListener {

	public final int mode;
	public final RegisterFragment fragment;

	public RegisterClickListener(RegisterFragment fragment, int mode) {
		super();
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
		case 0:
			fragment.firstInput.setText("");
			fragment.secondInput.setText("");
			break;

		default:
			fragment.inputView.setVisibility(View.GONE);
			fragment.frameLayout.setVisibility(View.VISIBLE);

			Fragment frag = new TokenViewFragment();
			FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.uobSgTokenView, frag);
			// Adding the transaction to the back stack lets Back pop the token fragment off again.
			fragmentTransaction.addToBackStack("uobRegister");
			fragmentTransaction.commit();

			break;

		}
	}

}
