/*
 * Holds parsed content with enabled and updated flags; fromJson and reset do nothing here, and
 * toString keeps Object's form.
 */
package com.robot.main.cms;

import org.json.JSONObject;

public class CmsResult {

  public String content;

  public boolean enabled;

  public boolean updated;

  public void fromJson(JSONObject json) throws Exception {

  }

  public void reset() {

  }

  @Override
  public String toString() {
    return super.toString();
  }
}
