/*
 * Puts one activity route, "/main/act" to MainActivity, into the supplied map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.smarttoothbrush.MainActivity;

import java.util.Map;

public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any entry already stored under the same path key, so a second "/main/act"
    // would overwrite this one.
    atlas.put("/main/act", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/main/act", "main", null, -1, -2147483648));
  }
}
