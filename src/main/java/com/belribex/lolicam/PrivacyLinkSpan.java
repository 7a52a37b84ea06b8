/*
 * Clickable span drawn in the privacy highlight color without an underline. A click that
 * ClickThrottle does not block opens WebActivity, passing the value of ApiClient.getUserToken as
 * the "url" extra.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;

public final class PrivacyLinkSpan extends ClickableSpan
{
    public final Context context;
    public final ClickThrottle clickThrottle = new ClickThrottle(1000);

    public PrivacyLinkSpan(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        if (view instanceof TextView)
        {
            ((TextView) view).setHighlightColor(0);
        }
        if (clickThrottle.isThrottled())
        {
            return;
        }
        {
            // An empty string opens nothing; any other value, including null, is passed on as the
            // url.
            if (!"".equals(ApiClient.getUserToken()))
            {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", ApiClient.getUserToken());
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint)
    {
        super.updateDrawState(textPaint);
        textPaint.setColor(context.getResources().getColor(R.color.privacy_highlight));
        textPaint.setUnderlineText(false);
    }
}
