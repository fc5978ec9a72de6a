/*
 * Adds one activity route, "/newdiymode/act", bound to NewDiyModeActivity, to the route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.business.activity.NewDiyModeActivity;

import java.util.Map;

public class ARouter$$Group$$newdiymode implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Group "newdiymode" is a separate key from "diymode", so the two activities load through
    // distinct group classes.
    atlas.put("/newdiymode/act", RouteMeta.build(RouteType.ACTIVITY, NewDiyModeActivity.class, "/newdiymode/act", "newdiymode", null, -1, -2147483648));
  }
}
