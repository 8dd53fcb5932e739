package com.hihonor.nps.ui.json;

import androidx.fragment.app.Fragment;

/**
 * One page of a serial task: a fragment that the task shows in turn.
 */
public class SerialPageFragment extends Fragment {
}
