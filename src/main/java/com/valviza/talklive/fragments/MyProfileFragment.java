/*
 * Read-only profile screen: onCreateView requires a host implementing HomeInteractionListener,
 * then fills the phone and password fields from SessionPreferences and disables both so they
 * cannot be edited.
 */
package com.valviza.talklive.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valviza.talklive.R;
import com.valviza.talklive.common.HomeInteractionListener;
import com.valviza.talklive.util.SessionPreferences;

public class MyProfileFragment extends Fragment {
  public MyProfileFragment() {
  }

  public static MyProfileFragment newInstance() {
    return new MyProfileFragment();
  }


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
    Activity activity = getActivity();
    HomeInteractionListener listener = null;
    // A host without the interface throws a RuntimeException before any view is filled.
    if (activity instanceof HomeInteractionListener) {
      listener = (HomeInteractionListener) activity;
    } else {
      throw new RuntimeException(activity.toString()
              + " must implement OnAstroFragmentInteractionListener");
    }
    // Values come straight from the stored session at view creation, so they reflect whatever was
    // saved when the screen opened.
    SessionPreferences session = new SessionPreferences(getActivity());
    EditText phone = view.findViewById(R.id.edittext_phone);
    EditText password = view.findViewById(R.id.edit_password);
    phone.setText(session.getPhone());
    password.setText(session.getPassword());
    // Disabling the fields after setting their text keeps the values visible but blocks input.
    phone.setEnabled(false);
    password.setEnabled(false);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

}
