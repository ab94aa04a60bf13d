/*
 * Fragment with a choice button plus submit and cancel buttons, wired to ChoiceClickListener kinds
 * 0, 1 and 2. It keeps the context given to onAttach, which onActivityCreated needs to load the
 * two captions shown in the choice dialog. The context is cleared again in onDetach.
 */
package app.token.view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.ayers.uiview.PressedEffectButton;
import hk.com.ayers.yins.token.R;

public final class UobsInfoFragment extends Fragment {

   /**
    * A single instance is created eagerly and returned by getInstance, so every caller shares its
    * captions and button fields.
    */
   public static final UobsInfoFragment instance = new UobsInfoFragment();
   
   public Context context;
   public PressedEffectButton choiceButton;
   public PressedEffectButton submitButton;
   public PressedEffectButton cancelButton;
   /**
    * Always has two entries; index 0 is also the fallback caption when a choice is made.
    */
   public final String[] captions;

   public UobsInfoFragment() {
	  this.captions = new String[2];
    }

   public static UobsInfoFragment getInstance() {
      return instance;
   }
   
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Captions are filled here rather than in the constructor because they need the context set
      // in onAttach.
      this.captions[0] = this.context.getResources().getString(R.string.uobs_registration_info_caption1);
      this.captions[1] = this.context.getResources().getString(R.string.uobs_registration_info_caption2);

      // The buttons are looked up in the view inflated by onCreateView, so this must run after
      // that view exists.
      this.choiceButton = (PressedEffectButton) this.getView().findViewById(R.id.uobs_choice_list);
      this.submitButton = (PressedEffectButton) this.getView().findViewById(R.id.submitButton);
      this.cancelButton = (PressedEffectButton) this.getView().findViewById(R.id.cancelButton);

      this.choiceButton.setOnClickListener(new ChoiceClickListener(this, 0));
      this.submitButton.setOnClickListener(new ChoiceClickListener(this, 1));
      this.cancelButton.setOnClickListener(new ChoiceClickListener(this, 2));
   }

   @Override
   public void onAttach(Context activity) {
      super.onAttach(activity);
      this.context = activity;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.uobs_info_view, container, false);
   }

   @Override
   public void onDetach() {
      super.onDetach();
      this.context = null;
   }
}
