/*
 * Callback contract that hands a DialogInterface to its implementer through notifyFragment.
 */
package ng.gov.von.interfaces;

import android.content.DialogInterface;

public interface FragmentInteraction {
    void notifyFragment(DialogInterface callback);
}
