package com.valviza.talklive.model;

/**
 * One broadcast row. Status is compared against "ACTIVE" by the broadcast list.
 */
public class Broadcast {
  /**
   * status must be set before the list binds this row, because the adapter calls equals on it.
   */
  private String broadcastId, name, status;

  public String getName() {
    return name;
  }

  public String getStatus() {
    return status;
  }

  public void setBroadcastId(String broadcastId) {
    this.broadcastId = broadcastId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
