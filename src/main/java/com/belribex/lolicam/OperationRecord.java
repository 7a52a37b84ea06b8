/*
 * Plain data holder pairing an operation type with a resource type and a resource id, all strings
 * with matching getters and setters.
 */
package com.belribex.lolicam;

public class OperationRecord {
  public String optype;
  public String rtype;
  public String rid;

  public OperationRecord(String optype, String rtype, String rid) {
    this.optype = optype;
    this.rtype = rtype;
    this.rid = rid;
  }

  public String getOptype() {
    return optype;
  }

  public void setOptype(String optype) {
    this.optype = optype;
  }

  public String getRtype() {
    return rtype;
  }

  public void setRtype(String rtype) {
    this.rtype = rtype;
  }

  public String getRid() {
    return rid;
  }

  public void setRid(String rid) {
    this.rid = rid;
  }
}
