/*
 * Adds the "/login/act" activity route for LoginActivity to the map given to loadInto.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.account.activity.LoginActivity;

import java.util.Map;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group "login" matches the key under which the lib_account root lists this class.
    atlas.put("/login/act", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/login/act", "login", null, -1, -2147483648));
  }
}
