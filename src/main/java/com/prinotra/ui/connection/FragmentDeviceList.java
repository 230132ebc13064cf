package com.prinotra.ui.connection;

import android.support.v4.app.Fragment;

public class FragmentDeviceList extends Fragment {
}
