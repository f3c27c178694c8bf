/*
 * Callbacks the host activity implements so fragments can open a profile, start a call, and toggle
 * loading.
 */
package com.valviza.talklive.common;

public interface HomeInteractionListener {
  void showAstrologerDetails(String id, String templeName, String name, String displayPicUrl,
                             String bio, String status, String price);

  void startCall(boolean isReqOfVideo, String uid);

  void setLoading(boolean isLoading);
}
