/*
 * Registers the "/msg/act" activity route for MessageActivity in the given route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.business.activity.MessageActivity;

import java.util.Map;

public class ARouter$$Group$$msg implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group "msg" is the key the lib_business root uses for this class, and the key here
    // repeats the path argument.
    atlas.put("/msg/act", RouteMeta.build(RouteType.ACTIVITY, MessageActivity.class, "/msg/act", "msg", null, -1, -2147483648));
  }
}
