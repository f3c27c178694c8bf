/*
 * Rate holder with id, title, description and a rate string exposed only through formatted text.
 */
package com.valviza.talklive.model;

public class RateItem {
  private String id;
  private String title;
  private String rate;
  private String description;

  public String getTitle() {
    return title;
  }

  /**
   * Rate "15" yields "Rs. 15", and an unset rate yields "Rs. null".
   */
  public String getRateText() {
    return "Rs. " + rate;
  }

  public String getDescription() {
    return description;
  }

  public String getId() {
    return id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setRate(String rate) {
    this.rate = rate;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(String id) {
    this.id = id;
  }
}
