/*
 * Home list screen that shows either agents or astrologers, chosen by the "selected-service"
 * argument. onCreate picks the matching JSON string, and onCreateView casts the host to
 * HomeInteractionListener and builds only the matching adapter on one RecyclerView. onStart parses
 * the JSON into the list that the click listeners index by position. Taps route to the host's
 * startCall or showAstrologerDetails, while the audio-call and broadcast buttons act independently
 * of the list.
 */
package com.valviza.talklive.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.AgentAdapter;
import com.valviza.talklive.adapters.AstrologerAdapter;
import com.valviza.talklive.model.AgentItem;
import com.valviza.talklive.model.AstrologerItem;
import com.valviza.talklive.common.HomeInteractionListener;
import com.valviza.talklive.ui.activities.BroadcastListActivity;
import com.valviza.talklive.ui.activities.SigninActivity;
import com.valviza.talklive.util.ApiResponseParser;
import com.valviza.talklive.util.SessionPreferences;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
  private HomeInteractionListener listener;
  private RecyclerView recyclerView;
  private AstrologerAdapter astroAdapter;
  private AgentAdapter agentAdapter;
  /**
   * True when the agent list is shown; it decides which adapter is built, so only one of
   * astroAdapter and agentAdapter is non-null after onCreateView.
   */
  private boolean showAgents;
  /**
   * JSON for whichever list was selected, re-parsed on every onStart.
   */
  private String listJson;
  /**
   * Filled by parsing; tap positions from the adapter index into this list, so it must stay the
   * same list the adapter holds.
   */
  private ArrayList<AstrologerItem> astrologers;
  private ArrayList<AgentItem> agents;
  private AstrologerAdapter.AstrologerClickListener astroClickListener =
          new AstrologerAdapter.AstrologerClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
              SessionPreferences session = new SessionPreferences(getActivity());
              // Calls need a signed-in user
              if (!session.isFirstTimeLaunch()) {
                Toast.makeText(getActivity(), "Please sign in first.", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getActivity(), SigninActivity.class);
                startActivity(i);
              } else {
                boolean busy = false;
                boolean offline = false;

                busy = astrologers.get(pos).getStatus().equals("BUSY");
                offline = astrologers.get(pos).getStatus().equals("OFFLINE");

                // BUSY and OFFLINE only choose the message; any status other than these two starts
                // a video call with the astrologer's id.
                if (busy)
                  Toast.makeText(getActivity(), "User busy right now.", Toast.LENGTH_SHORT).show();
                else if (offline)
                  Toast.makeText(getActivity(), "Offline right now.", Toast.LENGTH_SHORT).show();
                else
                  listener.startCall(true, astrologers.get(pos).getId());
              }
            }
          };
  private AgentAdapter.AgentClickListener agentClickListener = new AgentAdapter.AgentClickListener() {
    @Override
    public void onItemClick(View view, int pos) {
      boolean busy = false;
      boolean offline = false;

      busy = agents.get(pos).getStatus().equals("BUSY");
      offline = agents.get(pos).getStatus().equals("OFFLINE");
      // Unlike astrologer taps, agents need no sign-in check, and BUSY and OFFLINE share the same
      // busy message.
      if (busy || offline)
        Toast.makeText(getActivity(), "User busy right now.", Toast.LENGTH_SHORT).show();
      else
        listener.startCall(true, agents.get(pos).getId());
    }
  };
  private AstrologerAdapter.AstrologerDetailListener detailListener =
          new AstrologerAdapter.AstrologerDetailListener() {
            @Override
            public void onItemClick(View view, int pos) {
              AstrologerItem astrologer = astrologers.get(pos);
              // Arguments follow the interface order: id, temple name, name, photo URL, bio,
              // status, price.
              listener.showAstrologerDetails(astrologer.getId(), astrologer.getTempleName(),
                      astrologer.getName(), astrologer.getPhoto(), astrologer.getBio(),
                      astrologer.getStatus(), astrologer.getPrice());
            }
          };

  public HomeFragment() {
  }


  public static HomeFragment newInstance() {
    return new HomeFragment();
  }

  /**
   * Replaces agents with a fresh parse of listJson and hands the same list to the adapter before
   * refreshing it.
   */
  private void loadAgents() {
    agents = ApiResponseParser.parseAgents(listJson);
    agentAdapter.setItems(agents);
    agentAdapter.notifyDataSetChanged();
  }

  /**
   * Astrologer counterpart of loadAgents, also reading listJson.
   */
  private void loadAstrologers() {
    astrologers = ApiResponseParser.parseAstrologers(listJson);
    astroAdapter.setItems(astrologers);
    astroAdapter.notifyDataSetChanged();
  }

  /**
   * Vertical linear layout; the adapter reports taps through agentClickListener only.
   */
  private void setupAgentList() {
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    mLayoutManager.setOrientation(RecyclerView.VERTICAL);
    agentAdapter = new AgentAdapter();
    agentAdapter.setClickListener(agentClickListener);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(agentAdapter);
  }

  /**
   * Same as the agent setup, but with both a call listener and a detail listener, and with nested
   * scrolling turned off on the RecyclerView.
   */
  private void setupAstrologerList() {
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    mLayoutManager.setOrientation(RecyclerView.VERTICAL);
    astroAdapter = new AstrologerAdapter();
    astroAdapter.setClickListener(astroClickListener);
    astroAdapter.setDetailListener(detailListener);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(astroAdapter);
    recyclerView.setNestedScrollingEnabled(false);
  }

  /**
   * Called with fresh JSON from outside; requires the astrologer list to have been set up, and
   * clears the adapter before loading the new items.
   */
  public void reloadAstrologers(final String jsonStr) {
    astroAdapter.clear();
    astrologers = ApiResponseParser.parseAstrologers(jsonStr);
    astroAdapter.setItems(astrologers);
    astroAdapter.notifyDataSetChanged();
  }

  /**
   * Called from outside with fresh JSON, like reloadAstrologers. It requires the agent list to have
   * been set up, otherwise agentAdapter is null.
   */
  public void reloadAgents(final String jsonStr) {
    agents = ApiResponseParser.parseAgents(jsonStr);
    agentAdapter.setItems(agents);
    agentAdapter.notifyDataSetChanged();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no arguments, showAgents stays false and listJson stays null, so the astrologer
    // path parses null.
    if (getArguments() != null) {
      // Example: "selected-service" true reads "agentsListJSON", while false or absent reads
      // "astrologersListJSON".
      showAgents = getArguments().getBoolean("selected-service");
      if (showAgents)
        listJson = getArguments().getString("agentsListJSON");
      else
        listJson = getArguments().getString("astrologersListJSON");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    Activity activity = getActivity();
    if (activity instanceof HomeInteractionListener) {
      listener = (HomeInteractionListener) activity;
    } else {
      throw new RuntimeException(activity.toString()
              + " must implement OnHomeFragmentInteractionListener");
    }

    // Clears the host's loading state once the home view is being built.
    listener.setLoading(false);

    View view = inflater.inflate(R.layout.fragment_home, container, false);
    recyclerView = view.findViewById(R.id.common_recycler_view);

    // showAgents is fixed in onCreate, so the list type cannot change for this fragment instance.
    if (showAgents) {
      setupAgentList();
    } else {
      setupAstrologerList();
    }

    View audioCallButton = view.findViewById(R.id.button_audiocall);
    audioCallButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An audio call passes an empty id rather than an id from a list entry.
        listener.startCall(false, "");
      }
    });
    View broadcastButton = view.findViewById(R.id.button_broadcast);
    broadcastButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SessionPreferences session = new SessionPreferences(getActivity());
        Intent intentBroadcast;
        // Same sign-in test as astrologer taps: false from isFirstTimeLaunch leads to
        // SigninActivity, otherwise to BroadcastListActivity, and either way one activity is
        // started.
        if (!session.isFirstTimeLaunch()) {
          Toast.makeText(getActivity(), "Please sign in first.", Toast.LENGTH_LONG).show();
          intentBroadcast = new Intent(getActivity(), SigninActivity.class);
        } else {
          intentBroadcast = new Intent(getActivity(), BroadcastListActivity.class);
        }
        startActivity(intentBroadcast);
      }
    });
    return view;
  }


  @Override
  public void onDetach() {
    super.onDetach();
    // Releases the host reference taken in onCreateView.
    listener = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on each start, so returning to the screen clears the adapter and re-parses the original
    // listJson, discarding items set by reloadAstrologers or reloadAgents.
    if (showAgents) {
      agentAdapter.clear();
      loadAgents();
    } else {
      astroAdapter.clear();
      loadAstrologers();
    }
  }
}
