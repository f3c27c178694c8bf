/*
 * Support query screen: it shows the session name and phone as disabled fields. The send button
 * opens an ACTION_SEND plain-text email whose subject carries the user's name and whose body joins
 * the phone with the typed comment.
 */
package com.valviza.talklive.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valviza.talklive.R;
import com.valviza.talklive.util.SessionPreferences;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SupportFragment extends Fragment {
  public SupportFragment() {
  }

  public static SupportFragment newInstance() {
    return new SupportFragment();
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
    View view = inflater.inflate(R.layout.fragment_support, container, false);
    SessionPreferences session = new SessionPreferences(getActivity());
    // A session name X yields the subject "Query by :X".
    String subject = "Query by :" + session.getName();
    EditText name = view.findViewById(R.id.edittext_name);
    EditText phone = view.findViewById(R.id.edittext_phone);
    name.setText(session.getName());
    phone.setText(session.getPhone());
    name.setEnabled(false);
    phone.setEnabled(false);

    final EditText comment = view.findViewById(R.id.edittext_comment);

    // Built once per view; recipient, subject and type are fixed here, and only the body extra is
    // set again on each click, overwriting the previous one.
    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail" +
            ".example"});
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    emailIntent.setType("text/plain");

    FloatingActionButton sendButton = view.findViewById(R.id.fab_send_query);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Comment text is read at click time; for example, phone 98 and comment "hi" give "Phone
        // :98\nQuery: hi".
        String emailBody = "Phone :" + session.getPhone() + "\n" + "Query: " +
                comment.getText().toString();
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        // Starts the send intent directly, without wrapping it in a chooser, so the system
        // resolves which app handles it.
        startActivity(emailIntent);
      }
    });

    return view;
  }

}
