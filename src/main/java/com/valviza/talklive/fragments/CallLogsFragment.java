/*
 * Builds a vertical list of call logs once, when its view is created. It parses the argument
 * string with ApiResponseParser and hands the result to a new CallLogAdapter before attaching the
 * adapter.
 */
package com.valviza.talklive.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.CallLogAdapter;
import com.valviza.talklive.util.ApiResponseParser;

/**
 * Lists the call logs passed as JSON in the "callLogs" argument.
 */
public class CallLogsFragment extends Fragment {

  public CallLogsFragment() {
  }

  /**
   * Sets no arguments, so a caller must call setArguments with a callLogs string before the view
   * is created; otherwise getArguments() returns null.
   */
  public static CallLogsFragment newInstance() {
    return new CallLogsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_call_logs, container, false);
    RecyclerView recyclerView = view.findViewById(R.id.recyclerview_call_logs);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    CallLogAdapter adapter = new CallLogAdapter();
    adapter.setItems(ApiResponseParser.parseCallLogs(getArguments().getString("callLogs")));
    recyclerView.setAdapter(adapter);
    return view;
  }
}
