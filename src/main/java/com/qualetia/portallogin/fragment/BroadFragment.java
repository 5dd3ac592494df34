/*
 * An empty support Fragment; MainActivityTest expects it under the TICKET tab.
 */
package com.qualetia.portallogin.fragment;

import android.support.v4.app.Fragment;

public class BroadFragment extends Fragment {
}
