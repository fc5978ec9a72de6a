/*
 * Adds the single "/diymode/act" activity route, pointing at DIYModeActivity, to the supplied
 * route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.business.activity.DIYModeActivity;

import java.util.Map;

public class ARouter$$Group$$diymode implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key, the path and the group "diymode" must stay in step with the entry for this class in
    // the lib_business root.
    atlas.put("/diymode/act", RouteMeta.build(RouteType.ACTIVITY, DIYModeActivity.class, "/diymode/act", "diymode", null, -1, -2147483648));
  }
}
