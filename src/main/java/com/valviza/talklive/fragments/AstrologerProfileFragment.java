/*
 * Profile screen for one astrologer, built entirely from its arguments bundle. onCreateView reads
 * the id, status, price, temple name, bio and photo URL, fills the views, loads the photo with
 * Picasso, and wires the video-call button. The host activity, cast to HomeInteractionListener,
 * receives the call request, and the reference is dropped on detach.
 */
package com.valviza.talklive.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valviza.talklive.R;
import com.valviza.talklive.common.HomeInteractionListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AstrologerProfileFragment extends Fragment {
  private HomeInteractionListener listener;
  /**
   * Id passed to startCall; set from the "astroId" argument in onCreateView.
   */
  private String astroId;

  public AstrologerProfileFragment() {
  }

  public static AstrologerProfileFragment newInstance() {
    return new AstrologerProfileFragment();
  }

  /**
   * Forwards to the host only while attached; after onDetach clears the listener, a call request
   * is silently ignored.
   */
  public void requestCall(boolean video) {
    if (listener != null) {
      listener.startCall(video, astroId);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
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

    View view = inflater.inflate(R.layout.fragment_astrolger_profile, container, false);
    // Arguments are required here, because getArguments() is dereferenced without a null check.
    astroId = getArguments().getString("astroId");
    Activity activity = getActivity();
    if (activity instanceof HomeInteractionListener) {
      listener = (HomeInteractionListener) activity;
    } else {
      throw new RuntimeException(activity.toString()
              + " must implement OnAstroFragmentInteractionListener");
    }

    // Turns the host's loading state on while this screen is built.
    listener.setLoading(true);

    ImageView imageView = view.findViewById(R.id.img_display_pic);
    TextView videoCallPrice = view.findViewById(R.id.textview_name);
    TextView templeName = view.findViewById(R.id.textview_temple_name);
    TextView bio = view.findViewById(R.id.textview_bio);

    Button videoCall = view.findViewById(R.id.button_videocall);
    videoCall.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Status is read from the arguments at click time; "BUSY" or "OFFLINE" shows a toast
        // instead of a call, and any other value starts a video call.
        if (getArguments().getString("status").equals("BUSY")
                || getArguments().getString("status").equals("OFFLINE"))
          Toast.makeText(getActivity(), "Not Available.", Toast.LENGTH_SHORT).show();
        else
          requestCall(true);
      }
    });
    // An argument "min" of "20" renders as "Video Call: Rs. 20/min".
    videoCallPrice.setText("Video Call: Rs. " + getArguments().getString("min") + "/min");
    templeName.setText(getArguments().getString("templeName"));
    bio.setText(getArguments().getString("bio"));

    Uri uri = Uri.parse(getArguments().getString("url"));

    RequestCreator creator = Picasso.with(imageView.getContext())
            .load(uri);
    // The placeholder drawable shows until Picasso finishes loading the photo into the view.
    creator.placeholder(R.drawable.ic_dp_placeholder);
    creator.into(imageView);
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }
}
