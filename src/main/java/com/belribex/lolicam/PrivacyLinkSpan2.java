/*
 * Clickable text span that opens WebActivity on the value of ApiClient.getUserSecret, ignores
 * clicks that ClickThrottle reports as throttled, and draws its text in the privacy_highlight
 * color with no underline.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;

public final class PrivacyLinkSpan2
        extends ClickableSpan {

    public final ClickThrottle clickThrottle;

    public final Context context;

    public PrivacyLinkSpan2(Context context) {
        // The throttle is created once per span, so clicks on the same span share it.
        this.clickThrottle = new ClickThrottle(1000);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // A highlight color of 0 is fully transparent, which hides the selection background a
        // TextView paints over a tapped span.
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(0);
        }
        if (this.clickThrottle.isThrottled()) {
            return;
        }

        // Nothing opens when the stored value is empty; otherwise the value is passed to
        // WebActivity under the extra key url.
        if (!"".equals(ApiClient.getUserSecret())) {
            Intent intent = new Intent(this.context, WebActivity.class);
            intent.putExtra("url", ApiClient.getUserSecret());
            this.context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {

        super.updateDrawState(textPaint);
        textPaint.setColor(this.context.getResources().getColor(R.color.privacy_highlight));
        textPaint.setUnderlineText(false);
    }
}
