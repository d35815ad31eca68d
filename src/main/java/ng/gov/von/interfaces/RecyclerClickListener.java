/*
 * Click and long-click callbacks that each receive the touched View and its position.
 */
package ng.gov.von.interfaces;

import android.view.View;

public interface RecyclerClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
