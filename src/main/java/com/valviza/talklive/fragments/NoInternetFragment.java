/*
 * Inflates a fixed layout and holds no state.
 */
package com.valviza.talklive.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valviza.talklive.R;

/**
 * Static screen telling the user there is no internet connection.
 */
public class NoInternetFragment extends Fragment {

  /**
   * The framework re-creates fragments through this public no-argument constructor, so it must
   * stay.
   */
  public NoInternetFragment() {
  }

  /**
   * Takes no arguments, as the screen shows nothing variable.
   */
  public static NoInternetFragment newInstance() {
    return new NoInternetFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_no_internet, container, false);
  }
}
