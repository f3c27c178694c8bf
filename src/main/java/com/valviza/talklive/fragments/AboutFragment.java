/*
 * Static about screen: on attach it casts the host to HomeInteractionListener and turns loading
 * off, then inflates a layout whose privacy and terms text views follow links when tapped.
 */
package com.valviza.talklive.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valviza.talklive.R;
import com.valviza.talklive.common.HomeInteractionListener;

public class AboutFragment extends Fragment {

  private HomeInteractionListener listener;

  public AboutFragment() {
  }


  public static AboutFragment newInstance() {
    return new AboutFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Attaching to a host that lacks the interface throws at once, so the listener is set before
    // the setLoading call below runs.
    if (context instanceof HomeInteractionListener) {
      listener = (HomeInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnHomeFragmentInteractionListener");
    }

    // Tells the host to turn loading off as soon as this screen attaches.
    listener.setLoading(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {

    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_about, container, false);
    TextView privacyPolicyTextView = view.findViewById(R.id.textview_privacy_policy);
    // LinkMovementMethod lets taps on links inside the text open them; without it the links would
    // render but not respond to touch.
    privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    TextView termsTextView = view.findViewById(R.id.textview_terms_of_use);
    termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    return view;
  }

}
