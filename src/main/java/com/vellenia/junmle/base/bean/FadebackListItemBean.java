/*
 * Plain data holder for one feedback entry, made of an id, the question text and the reply text,
 * each read and written through a getter and setter; FadebackListAdapter displays the question and
 * the reply.
 */
package com.vellenia.junmle.base.bean;

public class FadebackListItemBean {
  private int id;

  
  private String querstion;
  private String reback;
  
  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }
  public String getQuerstion() {
    return querstion;
  }
  public void setQuerstion(String querstion) {
    this.querstion = querstion;
  }
  public String getReback() {
    return reback;
  }
  public void setReback(String reback) {
    this.reback = reback;
  }
}
