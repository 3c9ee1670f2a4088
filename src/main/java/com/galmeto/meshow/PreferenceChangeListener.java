/*
 * UserSession registers this on its preferences file; it takes no action for any change and
 * ignores the session passed in.
 */
package com.galmeto.meshow;

import android.content.SharedPreferences;

final class PreferenceChangeListener
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  PreferenceChangeListener(UserSession session)
  {
  }

  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // Changes need no handling here
  }
}
