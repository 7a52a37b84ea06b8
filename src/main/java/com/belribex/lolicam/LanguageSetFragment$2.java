/*
 * Selection listener that stores the LanguageSetFragment it was built for; onSelectionChanged gets
 * the chosen group index, and its body is native.
 */
package com.belribex.lolicam;

import com.ali.fixHelper;
import com.belribex.lolicam.util.selection.SelectionEvents;

final class LanguageSetFragment$2
  implements SelectionEvents.SelectionListener
{
  final LanguageSetFragment fragment;

  static {
    fixHelper.fixfunc(new int[]{2008, 1});
  }

  LanguageSetFragment$2(LanguageSetFragment languageSetFragment) {
    fragment = languageSetFragment;
  }
  
  @Override
  public final native void onSelectionChanged(int group);
}
