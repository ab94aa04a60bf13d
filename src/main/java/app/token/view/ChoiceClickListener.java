/*
 * Click listener for the buttons of UobsInfoFragment, with kind choosing the action. Kind 0 opens
 * a list dialog of the fragment's captions, kind 1 does nothing, and any other kind pops the
 * fragment manager's back stack.
 */
package app.token.view;

import android.app.AlertDialog;
import android.view.View;

public final class ChoiceClickListener implements View.OnClickListener {
   public final int kind;
    public final UobsInfoFragment fragment;
   public ChoiceClickListener(UobsInfoFragment fragment, final int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      switch (this.kind) {
         case 0:
	           // Kind 4 makes the handler cast the fragment back and set the choice button text
	           // from the picked caption.
	           DialogClickHandler dcl = new DialogClickHandler(4, this.fragment);
	        
	           final String[] items = new String[fragment.captions.length];
	            for (int i = 0; i < fragment.captions.length; i++) {
	                items[i] = fragment.captions[i];
	            }
	            
	           AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), android.R.style.Theme_Holo_Dialog);
	            builder.setItems(items, dcl);
	            builder.show();
            
            break;
	    
		 case 1:
		  break;
		
        default: fragment.getFragmentManager().popBackStack();
            break; 
     }
   }
}
