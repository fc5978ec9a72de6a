/*
 * Puts the "/search_device/act" activity route, targeting SearchDeviceActivity, into the supplied
 * route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.business.activity.SearchDeviceActivity;

import java.util.Map;

public class ARouter$$Group$$search_device implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Key and path are the same string, so renaming the route means editing both, along with the
    // group and the root key.
    atlas.put("/search_device/act", RouteMeta.build(RouteType.ACTIVITY, SearchDeviceActivity.class, "/search_device/act", "search_device", null, -1, -2147483648));
  }
}
