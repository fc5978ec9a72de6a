/*
 * Adds the "/personal_center/act" activity route for PersonalCenterActivity to the route map
 * given.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.account.activity.PersonalCenterActivity;

import java.util.Map;

public class ARouter$$Group$$personal_center implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group name "personal_center" must match the lib_account root key exactly, underscore
    // included, or the two no longer line up.
    atlas.put("/personal_center/act", RouteMeta.build(RouteType.ACTIVITY, PersonalCenterActivity.class, "/personal_center/act", "personal_center", null, -1, -2147483648));
  }
}
