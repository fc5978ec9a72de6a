/*
 * Puts the single "/web/act" activity route, to WebActivity, into the supplied map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.business.activity.WebActivity;

import java.util.Map;

public class ARouter$$Group$$web implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map is changed in place: loadInto returns nothing and adds exactly one entry.
    atlas.put("/web/act", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/web/act", "web", null, -1, -2147483648));
  }
}
