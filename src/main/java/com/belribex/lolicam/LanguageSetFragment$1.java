/*
 * Click listener tied to one LanguageSetFragment, which it keeps so the native onClick body can
 * act on that fragment.
 */
package com.belribex.lolicam;

import android.view.View;

import com.ali.fixHelper;

final class LanguageSetFragment$1
  implements View.OnClickListener
{
  final LanguageSetFragment fragment;

  static {
    fixHelper.fixfunc(new int[]{2011, 1});
  }

  LanguageSetFragment$1(LanguageSetFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final native void onClick(View view);
}
