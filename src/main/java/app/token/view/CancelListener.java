/*
 * Clears the shared AppConfig.dialogShowing flag when a dialog is cancelled. Kind 0 and every
 * other kind do exactly the same thing.
 */
package app.token.view;

import android.content.DialogInterface;

import app.token.config.AppConfig;

   public final class CancelListener implements DialogInterface.OnCancelListener {
   
   public final int kind;
   
      public CancelListener(final int kind) {
         this.kind = kind;
      }
      
@Override
public void onCancel(DialogInterface dialog) {
    switch (this.kind) {
         case 0:  
         		AppConfig.dialogShowing = false;
      			  break;
      
      default: AppConfig.dialogShowing = false;
        }
    }
}
