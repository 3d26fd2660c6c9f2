package com.dou361.ijkplayer.widget;

import android.app.Fragment;

/**
 * Stand-in for ijkplayer's full-screen video fragment. The stand-in player never goes full
 * screen; back simply removes the fragment.
 */
public class FullScreenFragment extends Fragment {
    public void onBackPressed() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
