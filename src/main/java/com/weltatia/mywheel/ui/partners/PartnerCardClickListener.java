/*
 * Callback that receives the tapped view and the position of the partner card.
 */
package com.weltatia.mywheel.ui.partners;

import android.view.View;

public interface PartnerCardClickListener {

    void onClick(View v, int index);
}
