/*
 * Shows short or long toasts through one shared Toast. The Toast is created on first use and later
 * updated in place, so a new message replaces the one on screen. Nothing is shown while the
 * application reports no started activities.
 */
package com.solbetia.xcfd.ui.toast;

import android.widget.Toast;

import com.solbetia.app.SolbeTiaApplication;

public class StaticToast {
  private static Toast toast;

  public static void showLong(final String text){
    showToast(text, Toast.LENGTH_LONG);
  }
  public static void showShort(final String text){
    showToast(text, Toast.LENGTH_SHORT);
  }
  private static void showToast(final String text, final int duration){
    if(!SolbeTiaApplication.instance.hasStartedActivities()){
      return;
    }
    if(toast==null){
      switch (duration) {
        case Toast.LENGTH_SHORT:{
          toast = Toast.makeText(SolbeTiaApplication.instance,text,Toast.LENGTH_SHORT);
        }
        break;
        case Toast.LENGTH_LONG:{
          toast = Toast.makeText(SolbeTiaApplication.instance,text,Toast.LENGTH_LONG);
        }
        break;
        // A duration other than the two Toast constants leaves the Toast unset and shows nothing.
        default:
          return;
      }
    }else{
      toast.setDuration(duration);
      toast.setText(text);
    }
    toast.show();
  }
  public static void cancel(){
    if(toast!=null){
      toast.cancel();
    }
  }

}
