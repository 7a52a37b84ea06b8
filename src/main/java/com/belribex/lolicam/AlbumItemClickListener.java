/*
 * Handles taps in the photo picker grid of SelectPhotoFragment. When the camera tile is shown,
 * position 0 hides the fragment. Any other tap checks that the chosen path is a usable image, then
 * opens CutpasteActivity in template, sticker or plain photo mode, chosen from the fragment's
 * strings.
 */
package com.belribex.lolicam;

import android.view.View;

public class AlbumItemClickListener implements MultiTypeRecyclerAdapter.OnItemClickListener {

  public final SelectPhotoFragment fragment;

  public AlbumItemClickListener(SelectPhotoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(View view, int position) {
    SelectPhotoFragment f = this.fragment;
    // A tap that arrives after the adapter is cleared or the fragment is detached is ignored.
    if (f.photoAdapter == null || f.getActivity() == null) {
      return;
    }

    if (f.photoAdapter.showCamera && position == 0) {
      Analytics.logEvent(f.getActivity(), "select_camera", "从相册");
      SelectPhotoFragment.hideFragment(f);
      return;
    }

    Analytics.logEvent(f.getActivity(), "select_album");
    final String filePath = f.photoAdapter.items.get(position).getPath();
    if (!AppUtils.isValidImageFile(f.getActivity(), filePath, true)) {
      return;
    }

    // Template mode needs both title and subtitle non-empty. Otherwise a non-empty hint picks
    // sticker mode, and with neither the photo opens on its own.
    if (f.titleStr == null || f.subtitleStr == null || f.titleStr.isEmpty() || f.subtitleStr.isEmpty()) {
      if (f.hintStr == null || f.hintStr.isEmpty()) {
        CutpasteActivity.startWithPhoto(f.getActivity(), "" + filePath);
      } else {
        CutpasteActivity.startForSticker(f.getActivity(), StringUtils.concatStrings(filePath, ""), f.hintStr, f.labelStr);
      }
    } else {
      CutpasteActivity.startWithTemplate(f.getActivity(), StringUtils.concatStrings(filePath, ""), f.titleStr, f.subtitleStr);
    }
  }

}
