/*
 * Registration input screen. onCreateView inflates the layout, then onActivityCreated looks up the
 * two buttons, two text fields and two containers and wires the clear and submit buttons to
 * RegisterClickListener modes 0 and 1. The public view fields stay null until onActivityCreated
 * runs. RegisterClickListener reads them directly, so its clicks rely on that order.
 */
package app.token.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import hk.com.ayers.uiview.PressedEffectButton;
import hk.com.ayers.yins.token.R;

public final class RegisterFragment extends Fragment {

	public PressedEffectButton clearButton;
	public PressedEffectButton submitButton;
	public EditText firstInput;
	public EditText secondInput;
	public RelativeLayout inputView;
	public FrameLayout frameLayout;
	/**
	 * Built eagerly when the class loads; the int passed here is ignored by its constructor.
	 */
	public static final RegisterFragment instance = new RegisterFragment(0);

	public static RegisterFragment getInstance() {
		return instance;
	}

	/**
	 * The framework re-creates fragments through this public no-argument constructor.
	 */
	public RegisterFragment() {}

	public RegisterFragment(int variant) {}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() is already set here because onCreateView returned the inflated root before
		// this callback.
		clearButton = (PressedEffectButton) getView().findViewById(R.id.clearButton);
		submitButton = (PressedEffectButton) getView().findViewById(R.id.submitButton);

		firstInput = (EditText) getView().findViewById(R.id.uob_first_page_edittext_1);
		secondInput = (EditText) getView().findViewById(R.id.uob_first_page_edittext_2);

		inputView = (RelativeLayout) getView().findViewById(R.id.registerInputView);
		frameLayout = (FrameLayout) getView().findViewById(R.id.uobSgFrameLayout);

		clearButton.setOnClickListener(new RegisterClickListener(this, 0));
		submitButton.setOnClickListener(new RegisterClickListener(this, 1));

	}

	@Override
	public final android.view.View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		android.view.View viewRoot = inflater.inflate(R.layout.uobs_register_view, container, false);

		return viewRoot;
	}
}
