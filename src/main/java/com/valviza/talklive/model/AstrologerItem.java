/*
 * Mutable holder for one astrologer; HomeFragment uses the status to gate calls and the id to
 * start them, and passes all seven fields to showAstrologerDetails.
 */
package com.valviza.talklive.model;

public class AstrologerItem {
  /**
   * Fields stay null until their setter runs, and price is kept as text, not a number.
   */
  private String id, name, photo, status, bio, price;
  private String templeName;

  public String getId() {
    return id;
  }

  public String getPhoto() {
    return photo;
  }

  public String getBio() {
    return bio;
  }

  public String getPrice() {
    return price;
  }

  public String getTempleName() {
    return templeName;
  }

  public String getStatus() {
    return status;
  }

  public String getName() {
    return name;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  public void setBio(String bio) {
    this.bio = bio;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public void setTempleName(String templeName) {
    this.templeName = templeName;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setName(String name) {
    this.name = name;
  }
}
