/*
 * Mutable pair of a text label and an integer count, which defaults to zero until set.
 */
package com.valviza.talklive.model;

public class CountedItem {
  private String label;
  private int count;

  public int getCount() {
    return count;
  }

  public String getLabel() {
    return label;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
