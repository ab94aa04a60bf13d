/*
 * A single dialog item listener whose kind picks both the action and the type that source is cast
 * to, so each kind must be given a matching source. Kind 0 sets the registration chooser text and
 * broker code, and kind 1 plays a sound and posts a follow-up task. Kinds 2 and 3 fill a form's
 * language or time correction field and may advance the form. Kind 4 sets the fragment's choice
 * caption, and any other kind sends the app to the home screen.
 */
package app.token.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;

import app.token.config.AppConfig;
import hk.com.ayers.AyersAuthenticator.AyersFragmentMainActivity;
import hk.com.ayers.AyersAuthenticator.AyersRegistrationView;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

   public final int kind;
   public final Object source;

   public DialogClickHandler(int kind, Object source) {
      this.kind = kind;
      this.source = source;
   }



   @Override
   public void onClick(DialogInterface dialog, int which) {

      switch (this.kind) {
        // Only items 0 and 1 are handled, and each sets both the chooser text and the shared
        // broker code. Any other index changes nothing.
        case 0: RegistrationClickListener rcl = (RegistrationClickListener) this.source;
        	if (which == 0) {
	    		rcl.view.chooserText.setText(AppConfig.registrationChoices[0]);
	    		AppConfig.brokerCode = "UOB";
	    	} else if (which == 1) {
	    		rcl.view.chooserText.setText(AppConfig.registrationChoices[1]);
	    		AppConfig.brokerCode = "UOBO";
	    	}
	        break;
        case 1: AppConfig.getInstance().playNormalSound(((AyersRegistrationView) this.source).getContext());
    				// The follow-up receives this handler as its source and is posted to run after
    				// a 200 ms delay.
    				AppConfig.getInstance().postDelayed(new DialogFollowUp(13, this), 200);
            break;

        case 2: FormChoiceClickListener languageChooser = (FormChoiceClickListener) this.source;
	              if (which == 0) {
	    		          languageChooser.form.languageField.setText(AppConfig.languageItems[0]);
	    	      } else if (which == 1) {
		              	languageChooser.form.languageField.setText(AppConfig.languageItems[1]);
	    	      } else if(which == 2) {
		              	languageChooser.form.languageField.setText(AppConfig.languageItems[2]);
            }
	    	      // Unless the suppress flag is set, picking a language immediately clicks the
	    	      // form's next button, so the pick also moves the form on.
	    	      if(!AppConfig.languageSuppressNext) {
	    		          languageChooser.form.languageNextButton.performClick();
	    	      }
            break;
      case 3: FormChoiceClickListener correctionChooser = (FormChoiceClickListener) this.source;                    
                    // Items 0 to 7 are handled and other indices are ignored. timeCorrectionItems must
                    // have an entry for each index used.
                    switch (which) {
                    case 0:     correctionChooser.form.timeCorrectionField.setText(AppConfig.timeCorrectionItems[0]+"");
                                break;
                    case 1:     correctionChooser.form.timeCorrectionField.setText(AppConfig.timeCorrectionItems[1]+"");
                                break;
                    case 2:     correctionChooser.form.timeCorrectionField.setText(AppConfig.timeCorrectionItems[2]+"");
                                break;
                    case 3:     correctionChooser.form.timeCorrectionField.setText(AppConfig.timeCorrectionItems[3]+"");
                                break;
                    case 4:     correctionChooser.form.timeCorrectionField.setText(AppConfig.timeCorrectionItems[4]+"");
                                break;
                    case 5:     correctionChooser.form.timeCorrectionField.setText(AppConfig.timeCorrectionItems[5]+"");
                                break;
                    case 6:     correctionChooser.form.timeCorrectionField.setText(AppConfig.timeCorrectionItems[6]+"");
                                break;
                    case 7:     correctionChooser.form.timeCorrectionField.setText(AppConfig.timeCorrectionItems[7]+"");
                                break;
                    default:
                                break;
                    }
                    // The next button is clicked even for an index outside 0 to 7, which leaves
                    // the field unchanged.
                    if(!AppConfig.timeCorrectionSuppressNext) {
                                correctionChooser.form.timeCorrectionNextButton.performClick();
                    }
                    break;

        case 4: UobsInfoFragment uif = (UobsInfoFragment) this.source;
                    // Any index other than 1 falls back to the first caption.
                    if (which == 0) {
                uif.choiceButton.setText(uif.captions[0]);
           	    } else if (which == 1) {
              			uif.choiceButton.setText(uif.captions[1]);
           	    } else {
            			uif.choiceButton.setText(uif.captions[0]);
        	    }
            break; 

        // Here source must be an Activity. It is finished, the home screen is launched as a new
        // task, the lock timer is cancelled when one exists, and wentToBackground is set to true.
        default: Activity act = (Activity) this.source;
    		                act.finish();
    		            Intent intent = new Intent(Intent.ACTION_MAIN);
    		            intent.addCategory(Intent.CATEGORY_HOME);
    		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		                act.startActivity(intent);//go background
    		            CountDownTimer timer = AyersFragmentMainActivity.lockTimer;
    		            if (timer != null) 
    		            	timer.cancel();
    		                AppConfig.wentToBackground = true;
      }

   }
}
