/*
 * Holds a context and an intent and calls startActivity with them when run, so an activity launch
 * can be posted or delayed like any Runnable.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable
  implements Runnable
{
  private final Context context;
  private final Intent intent;
  
  public StartActivityRunnable(Context context, Intent intent)
  {
    this.context = context;
    this.intent = intent;
  }
  
  @Override
  public final void run()
  {
    this.context.startActivity(this.intent);
  }
}
