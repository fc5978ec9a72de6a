/*
 * Registers one activity route, "/setmode/act", mapped to DeviceSetModeActivity, in the given map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.business.activity.DeviceSetModeActivity;

import java.util.Map;

public class ARouter$$Group$$setmode implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // One group holds one route, so loading group "setmode" yields only this entry.
    atlas.put("/setmode/act", RouteMeta.build(RouteType.ACTIVITY, DeviceSetModeActivity.class, "/setmode/act", "setmode", null, -1, -2147483648));
  }
}
