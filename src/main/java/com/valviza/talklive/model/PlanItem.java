/*
 * Plan holder whose text getters prefix the stored strings for display.
 */
package com.valviza.talklive.model;

public class PlanItem {
  private String price;
  private String title;
  private String description;
  private String credits;

  /**
   * Plain concatenation, so unset credits read "Credits: null".
   */
  public String getCreditsText() {
    return "Credits: " + credits;
  }

  public String getDescription() {
    return description;
  }

  public String getTitle() {
    return title;
  }

  public String getPrice() {
    return price;
  }

  /**
   * Prefixes the rupee sign, so price "499" gives "Price: ₹499", while getPrice returns the bare
   * string.
   */
  public String getPriceText() {
    return "Price: \u20b9" + price;
  }

  public void setCredits(String credits) {
    this.credits = credits;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setPrice(String price) {
    this.price = price;
  }
}
